// Stand-in for Minecraft's player renderer.
package net.minecraft;

public class class_1007 {
	// Fills the render state from the player.
	public void method_62604(class_11890 player, class_10055 state, float tickProgress) { state.field_53337 = player.method_5477(); }
}
