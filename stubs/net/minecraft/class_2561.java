// Stand-in for Minecraft's Text: the factories for empty and literal text.
package net.minecraft;

public interface class_2561 extends class_5348 {
	static class_5250 method_43473() { return new class_5250(""); }
	static class_5250 method_43470(String text) { return new class_5250(text); }
	class_5250 method_27661();
}
