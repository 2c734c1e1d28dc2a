/*
 * Collects rope strands during a frame, keyed by the attached rope's id, and later draws into
 * depth only those not on a ship or on a ship at cloak strength 0.001 or below. Within a frame,
 * queueEntityOcclusionDepth() fills the map, beginFrame() clears what was left, and renderQueued()
 * draws and clears the map. While drawing, the cloak state is depth-only and colour writes are
 * off, and both are restored afterwards.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.pelvanor.aerocloakingcore.mixin.client.RopeStrandHolderAccessor;
import net.pelvanor.aerocloakingcore.network.CloakingClient;

public final class RopeCloakRenderQueue {
    // Keyed by the attached rope, so a rope rendered twice in a frame is drawn once.
    private static final Map<UUID, Rope> QUEUED = new LinkedHashMap<>();
    /**
     * One shared byte buffer backs the immediate buffer source built on each render call.
     */
    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(256);

    private RopeCloakRenderQueue() {
    }

    public static void queueEntityOcclusionDepth(SmartBlockEntity blockEntity, RopeStrandHolderBehavior holder, float partialTick) {
        // Only the owning end draws the rope.
        if (holder.ownsRope() && holder.getClientStrand() != null) {
            // A second strand for the same rope id replaces the first but keeps its place in the
            // order.
            QUEUED.put(((RopeStrandHolderAccessor) holder).aerocloakingcore$attachedRopeId(), new Rope(blockEntity, holder, partialTick));
        }
    }

    /** The strands are kept for one frame. */
    public static void beginFrame() {
        QUEUED.clear();
    }

    public static boolean hasQueuedAlpha() {
        return !QUEUED.isEmpty();
    }

    /** Uncloaked ropes into depth only; a cloaked ship's rope is drawn faded by its holder's block entity alone. */
    public static void renderQueued() {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(BUFFER);
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // A depth-only state together with the colour mask turned off means the ropes change only
        // depth and leave colour untouched.
        EntityCloakRenderState.beginDepthOnly();
        RenderSystem.colorMask(false, false, false, false);
        try {
            for (Rope rope : QUEUED.values()) {
                // A rope off any ship, or on a ship at strength 0.001 or below, is drawn; at
                // strength 0.5 the rope is skipped here.
                if (!(Sable.HELPER.getContaining(rope.blockEntity()) instanceof ClientSubLevel ship)
                        || CloakingClient.getViewerCloakStrength(ship) <= 0.001F) {
                    // Placed as the block-entity dispatcher places it.
                    BlockPos at = rope.blockEntity().getBlockPos();
                    PoseStack pose = new PoseStack();
                    // The offset is camera-relative, from the block position minus the camera
                    // position.
                    pose.translate(at.getX() - camera.x(), at.getY() - camera.y(), at.getZ() - camera.z());
                    RopeStrandRenderer.render(rope.blockEntity(), rope.holder(), rope.partialTick(), pose, buffers);
                }
            }
            // The batch is flushed while the depth-only state and the colour mask are still set.
            buffers.endBatch();
        } finally {
            // The finally block clears the queue and restores the mask and the state even if a
            // strand render throws.
            QUEUED.clear();
            RenderSystem.colorMask(true, true, true, true);
            EntityCloakRenderState.end();
        }
    }

    private record Rope(SmartBlockEntity blockEntity, RopeStrandHolderBehavior holder, float partialTick) {
    }
}
