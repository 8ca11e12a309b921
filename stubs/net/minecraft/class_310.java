// Stand-in for the Minecraft client: each typed line is one tick and one frame, either
// "player NAME" (a name tag) or "text TEXT" (a text display).
package net.minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
	private static class_310 instance;
	public final File field_1697;
	private final class_327 font = new class_327();

	public class_310(File runDirectory) { field_1697 = runDirectory; instance = this; }

	public static class_310 method_1551() { return instance; }

	public void run(InputStream input, PrintStream out) throws IOException {
		BufferedReader lines = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		for (String line; (line = lines.readLine()) != null; ) {
			// One tick per typed line, before its frame and even for lines of neither form; the
			// Minecraft client ticks at a fixed rate, apart from frames.
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
			if (line.startsWith("player ")) {
				class_10055 state = new class_10055();
				new class_1007().method_62604(new class_11890(line.substring(7)), state, 0);
				out.println(draw(state.field_53337));
			} else if (line.startsWith("text ")) {
				for (class_5348 drawn : new class_8138.class_8141().method_49057(font, class_2561.method_43470(line.substring(5)), 200)) out.println(draw(drawn));
			}
		}
	}

	// What would be drawn: each coloured part after its colour as #rrggbb.
	private static String draw(class_5348 text) {
		if (!(text instanceof class_5250 part)) return text.getString();
		StringBuilder out = new StringBuilder(part.style.color == null ? "" : String.format("#%06x", part.style.color.rgb)).append(part.text);
		for (class_2561 sibling : part.siblings) out.append(draw(sibling));
		return out.toString();
	}
}
