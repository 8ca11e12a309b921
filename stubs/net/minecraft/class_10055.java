// Stand-in for a Minecraft player's render state, of which only the display name is kept.
package net.minecraft;

public class class_10055 {
	public class_2561 field_53337;
}
