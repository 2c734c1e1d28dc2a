package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's registration event, posted on each mod bus at start. */
public class RegisterEvent extends Event {
}
