// Stand-in for Minecraft's mutable text: its own string and style, then its appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
	public final String text;
	public class_2583 style = class_2583.EMPTY;
	public final List<class_2561> siblings = new ArrayList<>();

	class_5250(String text) { this.text = text; }

	public class_5250 method_10852(class_2561 part) { siblings.add(part); return this; }
	public class_5250 method_27694(UnaryOperator<class_2583> restyle) { style = restyle.apply(style); return this; }

	@Override
	public class_5250 method_27661() {
		class_5250 copy = new class_5250(text);
		copy.style = style;
		copy.siblings.addAll(siblings);
		return copy;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(text);
		for (class_2561 part : siblings) out.append(part.getString());
		return out.toString();
	}
}
