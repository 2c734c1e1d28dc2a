package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.pelvanor.aerocloakingcore.mixin.client.RopeStrandHolderAccessor;
import net.pelvanor.aerocloakingcore.network.CloakingClient;

public final class RopeCloakRenderQueue {
    // Keyed by the attached rope, so a rope rendered twice in a frame is drawn once.
    private static final Map<UUID, Rope> QUEUED = new LinkedHashMap<>();
    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(256);

    private RopeCloakRenderQueue() {
    }

    public static void queueEntityOcclusionDepth(SmartBlockEntity blockEntity, RopeStrandHolderBehavior holder, float partialTick) {
        // Only the owning end draws the rope.
        if (holder.ownsRope() && holder.getClientStrand() != null) {
            QUEUED.put(((RopeStrandHolderAccessor) holder).aerocloakingcore$attachedRopeId(), new Rope(holder.getClientStrand(),
                    Sable.HELPER.getContaining(blockEntity) instanceof ClientSubLevel ship ? ship : null, partialTick));
        }
    }

    /** The strands are kept for one frame. */
    public static void beginFrame() {
        QUEUED.clear();
    }

    public static boolean hasQueuedAlpha() {
        return !QUEUED.isEmpty();
    }

    public static void renderQueued() {
        List<Rope> ropes = new ArrayList<>(QUEUED.values());
        QUEUED.clear();
        // Uncloaked ropes first, into depth only, so a faded ship drawn here stays behind a rope in front of it.
        ropes.sort(Comparator.comparing(rope -> rope.strength() > 0.001F));
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(BUFFER);
        for (Rope rope : ropes) {
            boolean cloaked = rope.strength() > 0.001F;
            if (cloaked) {
                EntityCloakRenderState.begin(rope.strength(), CloakingClient.getWorldAlphaRenderMode(rope.ship()));
            } else {
                EntityCloakRenderState.beginDepthOnly();
            }
            RenderSystem.colorMask(cloaked, cloaked, cloaked, cloaked);
            try {
                RopeStrandRenderer.render(rope.strand(), rope.partialTick(), buffers);
                buffers.endBatch();
            } finally {
                RenderSystem.colorMask(true, true, true, true);
                EntityCloakRenderState.end();
            }
        }
    }

    private record Rope(ClientRopeStrand strand, ClientSubLevel ship, float partialTick) {
        float strength() {
            return ship == null ? 0.0F : CloakingClient.getViewerCloakStrength(ship);
        }
    }
}
