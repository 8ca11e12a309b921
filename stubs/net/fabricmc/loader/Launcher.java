// Stand-in for the Fabric Loader's launcher: applies the mod's mixins with the real Mixin library,
// creates the client on the run directory given, calls each client entrypoint and runs the client.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Launcher extends ClassLoader {
	static final Launcher LOADER = new Launcher();
	private IMixinTransformer transformer;

	private Launcher() { super(Launcher.class.getClassLoader()); }

	// Minecraft, Fabric API and mod classes go through Mixin. Everything else, the launcher and
	// the libraries included, comes from the parent, so both sides share those types.
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!name.matches("(net\\.minecraft|net\\.fabricmc\\.fabric|gg\\.garnolio)\\..*")) return super.loadClass(name, resolve);
		Class<?> loaded = findLoadedClass(name);
		if (loaded != null) return loaded;
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
			return defineClass(name, bytes, 0, bytes.length);
		} catch (IOException e) { throw new ClassNotFoundException(name, e); }
	}

	public static void main(String[] args) throws Exception {
		launch(new File(args[0]), System.in, new PrintStream(System.out, true, StandardCharsets.UTF_8));
	}

	public static void launch(File runDirectory, InputStream input, PrintStream out) throws Exception {
		JsonObject mod = JsonParser.parseReader(new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		System.setProperty("mixin.service", MixinService.class.getName());
		MixinBootstrap.init();
		// Reads each mixins entry as a plain string; fabric.mod.json also allows objects with
		// config and environment keys, which fail here.
		for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
		// Without the client side, the configs' client mixins are skipped.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		LOADER.transformer = ((MixinService) org.spongepowered.asm.service.MixinService.getService()).transformer();
		Object client = LOADER.loadClass("net.minecraft.class_310").getConstructor(File.class).newInstance(runDirectory);
		// Runs client entrypoints only, each a plain class name; Fabric Loader also runs main
		// entrypoints first and allows entries with an adapter.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
			((ClientModInitializer) LOADER.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
		client.getClass().getMethod("run", InputStream.class, PrintStream.class).invoke(client, input, out);
	}
}
