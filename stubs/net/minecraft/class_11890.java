// Stand-in for a Minecraft player, of which only the name is kept.
package net.minecraft;

public class class_11890 {
	private final class_2561 name;

	public class_11890(String name) { this.name = class_2561.method_43470(name); }

	public class_2561 method_5477() { return name; }
}
