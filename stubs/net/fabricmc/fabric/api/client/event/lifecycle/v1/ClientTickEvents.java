// Stand-in for the Fabric API's client tick event.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

public final class ClientTickEvents {
	public static final Event END_CLIENT_TICK = new Event();

	public interface EndTick { void onEndTick(class_310 client); }

	public static final class Event {
		private final List<EndTick> listeners = new CopyOnWriteArrayList<>();

		/**
		 * No phases here; the Fabric API's Event also registers by phase.
		 */
		public void register(EndTick listener) { listeners.add(listener); }
		public EndTick invoker() { return client -> listeners.forEach(listener -> listener.onEndTick(client)); }
	}
}
