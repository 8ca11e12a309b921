/*
 * After the target method method_62604 fills its state object, replaces that state's field_53337
 * with the tier-prefixed label from GarnoLioClient.formatName, keyed by the player's name string.
 */
package gg.garnolio.client.mixin;

import gg.garnolio.client.GarnoLioClient;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
	@Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
	private void garnolio$prefixTier(class_11890 player, class_10055 state, float tickProgress, CallbackInfo ci) {
		String username = player.method_5477().getString();
		// When field_53337 is null, a literal of the name is used instead, so the field is never
		// null after this runs.
		class_2561 original = state.field_53337 != null ? state.field_53337 : class_2561.method_43470(username);
		state.field_53337 = GarnoLioClient.formatName(username, original);
	}
}
