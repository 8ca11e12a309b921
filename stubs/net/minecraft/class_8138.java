// Stand-in for Minecraft's text display renderer.
package net.minecraft;

import java.util.List;

public class class_8138 {
	public static class class_8141 {
		// Splits the display's text into the lines to draw.
		public List<class_5348> method_49057(class_327 font, class_2561 text, int width) { return font.method_1728(text, width); }
	}
}
