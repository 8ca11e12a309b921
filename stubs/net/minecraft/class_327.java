// Stand-in for Minecraft's text renderer. With no font here, a width counts characters.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	// Wraps text to lines of at most width characters. Text that fits keeps its styles.
	public List<class_5348> method_1728(class_5348 text, int width) {
		if (text.getString().matches(".{0," + width + "}")) return List.of(text);
		List<class_5348> lines = new ArrayList<>();
		// Wrapped lines lose their styles here; Minecraft's wrapping keeps them.
		for (String line : text.getString().split("\n|(?<=\\G[^\n]{" + width + "})")) lines.add(class_2561.method_43470(line));
		return lines;
	}
}
