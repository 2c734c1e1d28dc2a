package net.pelvanor.aerocloakingcore.client;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

public final class RopeCloakRenderQueue {
    private RopeCloakRenderQueue() {
    }

    public static void queueEntityOcclusionDepth(SmartBlockEntity blockEntity, RopeStrandHolderBehavior holder, float partialTick) {
    }

    public static boolean hasQueuedAlpha() {
        return false;
    }

    public static void renderQueued() {
    }
}
