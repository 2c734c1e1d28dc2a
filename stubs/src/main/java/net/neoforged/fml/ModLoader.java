package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's mod loader: posts an event to every loaded mod's bus. */
public final class ModLoader {
    static final List<IEventBus> BUSES = new ArrayList<>();

    private ModLoader() {}

    public static void postEvent(Event event) {
        BUSES.forEach(bus -> bus.post(event));
    }
}
