/*
 * Holds Flywheel's single draw of a level's visuals for the late pass, when any client ship has an
 * alpha cloak. defer() returns true only when the draw was held, in which case the caller skips
 * its own draw. renderQueued() later replays the draw under the strongest ship's cloak state.
 */
package net.pelvanor.aerocloakingcore.client;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.world.level.Level;

/** Flywheel's one draw of a level's visuals, held for the late pass under the strongest cloak. */
public final class FlywheelAlphaRenderState {
    /**
     * There is a single slot, so another defer in the same frame overwrites an earlier held draw.
     */
    private static BlockEntityCloakRenderQueue.Entry queued;

    private FlywheelAlphaRenderState() {
    }

    /** True when held; the replay passes here too and draws. */
    public static boolean defer(Level level, Runnable draw) {
        // During the replay isReplayingAlpha() is true, so the replayed draw is not held again and
        // draws normally.
        ClientSubLevel ship = IrisCloakCompat.canQueueAlpha() && !IrisCloakCompat.isReplayingAlpha()
                ? BlockEntityCloakRenderQueue.strongestAlphaShip(SubLevelContainer.getContainer(level).getAllSubLevels())
                : null;
        if (ship != null) {
            // The strength and mode are read when the draw is held, not when it is replayed.
            queued = new BlockEntityCloakRenderQueue.Entry(buffers -> draw.run(),
                    CloakingClient.getViewerCloakStrength(ship), CloakingClient.getWorldAlphaRenderMode(ship));
        }
        return ship != null;
    }

    public static boolean hasQueuedRender() {
        return queued != null;
    }

    public static void renderQueued() {
        BlockEntityCloakRenderQueue.Entry entry = queued;
        // The slot is cleared before drawing, so a held draw is replayed only once.
        queued = null;
        if (entry != null) {
            BlockEntityCloakRenderQueue.draw(entry);
        }
    }
}
