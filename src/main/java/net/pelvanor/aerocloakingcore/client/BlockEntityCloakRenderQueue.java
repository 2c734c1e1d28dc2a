/*
 * Defers or wraps block-entity draws so they render under a cloak state. enqueueAlpha() picks one
 * of three routes: draw now for a shader pack's shadow pass, queue for the stage hook, or go to
 * the Iris late passes. Surface-mode entries go to the surface buffers and the other alpha entries
 * go to the Iris queue. Every route goes through draw(), which pushes the entry's cloak state,
 * flushes the shared buffer source and pops the state. strongestAlphaShip() picks the ship whose
 * cloak a shared draw should take.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockEntityCloakRenderQueue {
    // Batches end inside the entry's cloak state.
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));
    /**
     * QUEUE is drained at AFTER_BLOCK_ENTITIES when Iris cannot queue alpha; IRIS_QUEUE is drained
     * by the Iris late pass.
     */
    private static final List<Entry> QUEUE = new ArrayList<>();
    private static final List<Entry> IRIS_QUEUE = new ArrayList<>();

    private BlockEntityCloakRenderQueue() {
    }

    public static <T extends BlockEntity> void enqueueAlpha(BlockEntityRenderer<T> renderer, Draw<T> draw, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay, float strength, CloakRenderMode mode) {
        // The caller's stack keeps changing after this returns, so the current top pose and normal
        // matrices are copied into a fresh stack for the later draw.
        PoseStack pose = new PoseStack();
        pose.last().pose().set(poseStack.last().pose());
        pose.last().normal().set(poseStack.last().normal());
        Entry entry = new Entry(buffers -> draw.render(blockEntity, partialTick, pose, buffers, packedLight, packedOverlay),
                strength, mode);
        if (!IrisCloakCompat.canQueueAlpha()) {
            // A pack's shadow pass draws now.
            if (IrisCloakCompat.isActive()) draw(entry);
            else QUEUE.add(entry);
        } else if (mode.usesSurfaceDepthPrepass()) {
            // The arguments are strength, dither 0 and opacity 1 minus strength, so strength 0.4
            // captures the draw at opacity 0.6.
            IrisSurfaceAlphaBuffers.capture(strength, 0.0F, 1.0F - strength, entry.render());
        } else {
            IRIS_QUEUE.add(entry);
        }
    }

    /**
     * Nothing is deferred here, so the caller's pose stack is used as it is and the entry is drawn
     * in dither mode at once.
     */
    public static <T extends BlockEntity> void renderDitherNow(BlockEntityRenderer<T> renderer, Draw<T> draw, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay, float strength) {
        draw(new Entry(buffers -> draw.render(blockEntity, partialTick, poseStack, buffers, packedLight, packedOverlay),
                strength, CloakRenderMode.DITHER));
    }

    public static void renderQueued() {
        drain(QUEUE);
    }

    public static boolean hasIrisAlphaQueued() {
        return !IRIS_QUEUE.isEmpty() || IrisSurfaceAlphaBuffers.hasDraws();
    }

    public static void renderIrisAlphaQueued() {
        drain(IRIS_QUEUE);
    }

    public static void renderIrisSurfaceQueued() {
        IrisSurfaceAlphaBuffers.renderLate();
    }

    private static void drain(List<Entry> queue) {
        queue.forEach(BlockEntityCloakRenderQueue::draw);
        // The list is cleared after drawing so each entry is drawn once per drain.
        queue.clear();
    }

    /**
     * The batch ends before the state is popped, so the flushed vertices take this entry's alpha
     * and dither. The finally block keeps begin and end paired even if the render throws.
     */
    static void draw(Entry entry) {
        EntityCloakRenderState.begin(entry.strength(), entry.mode());
        try {
            entry.render().accept(BUFFERS);
            BUFFERS.endBatch();
        } finally {
            EntityCloakRenderState.end();
        }
    }

    /**
     * Only client ships in an alpha mode, with strength strictly above 0.001, count; a tie keeps
     * the earlier ship, and null means none qualifies. Given strengths 0.3 ALPHA, 0.7 DITHER and
     * 0.5 SURFACE_ALPHA, it returns the 0.5 ship.
     */
    static ClientSubLevel strongestAlphaShip(Iterable<SubLevel> subLevels) {
        ClientSubLevel strongest = null;
        float strength = 0.001F;
        for (SubLevel subLevel : subLevels) {
            if (subLevel instanceof ClientSubLevel ship && CloakingClient.getViewerCloakStrength(ship) > strength
                    && CloakingClient.getWorldAlphaRenderMode(ship).isAlpha()) {
                strongest = ship;
                strength = CloakingClient.getViewerCloakStrength(ship);
            }
        }
        return strongest;
    }

    /**
     * One deferred draw, with the strength and mode it was queued under.
     */
    record Entry(Consumer<MultiBufferSource> render, float strength, CloakRenderMode mode) {
    }

    /** The block entity's own render call, with the arguments the queue supplies. */
    @FunctionalInterface
    public interface Draw<T extends BlockEntity> {
        void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);
    }
}
