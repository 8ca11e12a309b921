// Stand-in for Minecraft's readable text: anything that reads back as a plain string.
package net.minecraft;

public interface class_5348 {
	String getString();
}
