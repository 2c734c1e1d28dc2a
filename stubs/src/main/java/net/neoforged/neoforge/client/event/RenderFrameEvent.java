package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's frame events, posted on the game bus around each frame. */
public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {}
}
