/*
 * Rewrites the first argument passed to class_327.method_1728 inside method_49057, sending it
 * through GarnoLioClient.formatServerTextDisplay; require = 0 lets the mixin load without error if
 * that call is not found.
 */
package gg.garnolio.client.mixin;

import gg.garnolio.client.GarnoLioClient;

import net.minecraft.class_2561;
import net.minecraft.class_5348;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = "net/minecraft/class_8138$class_8141", remap = false)
public abstract class TextDisplayTierMixin {
	@ModifyArg(
		method = "method_49057",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/class_327;method_1728(Lnet/minecraft/class_5348;I)Ljava/util/List;", remap = false),
		index = 0,
		remap = false,
		require = 0
	)
	private class_5348 garnolio$prefixServerDisplay(class_5348 original) {
		// Only class_2561 values are prefixed; other class_5348 values pass through unchanged.
		return original instanceof class_2561 text ? GarnoLioClient.formatServerTextDisplay(text) : original;
	}
}
