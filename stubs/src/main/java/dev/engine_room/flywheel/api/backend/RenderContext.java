package dev.engine_room.flywheel.api.backend;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Flywheel's render context. */
public interface RenderContext {
    ClientLevel level();
}
