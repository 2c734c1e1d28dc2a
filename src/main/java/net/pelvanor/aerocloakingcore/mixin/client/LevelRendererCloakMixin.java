/*
 * Wraps two draws in LevelRenderer's frame. When the block under the hit outline lies in a
 * sub-level that the viewer sees cloaked above 0.001 in an alpha render mode, the outline is not
 * drawn in place. Instead a runnable is stored in AeroCloakingCoreClient.pendingAlphaOutline,
 * holding copies of the pose, model-view and projection so that it draws under the same view
 * whenever it runs. The second wrapper filters the sub-level list that Sable's debug-bounds code
 * walks. Both read the strengths CloakingClient computed on its last tick.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClient;
import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Holds back the outline of a block on an alpha-cloaked ship; hides hidden ships' debug bounds. Mixin
 * wraps inside Sable's merged method only from a priority above Sable's 1000.
 */
@Mixin(value = LevelRenderer.class, priority = 1100)
public abstract class LevelRendererCloakMixin {
    /**
     * The renderer's client level, used to find the sub-level whose plot holds the outlined block.
     */
    @Shadow private ClientLevel level;

    /**
     * The chunk is found by shifting block x and z right by 4, which floors toward negative
     * infinity: x = -17 gives chunk -2. Each match overwrites the static pendingAlphaOutline, so
     * only the latest deferred outline is kept.
     */
    @WrapOperation(method = "renderLevel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;renderHitOutline"))
    private void aerocloakingcore$holdOutline(LevelRenderer renderer, PoseStack pose, VertexConsumer lines, Entity entity,
            double x, double y, double z, BlockPos pos, BlockState state, Operation<Void> original) {
        // The ship, drawn faded later, would cover the outline: it waits for renderPendingAlphaOutline, with copies
        // of the pose and view.
        if (Sable.HELPER.getContaining(level, new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)) instanceof ClientSubLevel ship
                && CloakingClient.getViewerCloakStrength(ship) > 0.001F
                && CloakingClient.getWorldAlphaRenderMode(ship).isAlpha()) {
            // A new stack whose top entry copies the caller's pose and normal, so the deferred
            // outline keeps this frame's transform even if the caller's stack changes before it
            // runs.
            PoseStack held = new PoseStack();
            held.last().pose().set(pose.last().pose());
            held.last().normal().set(pose.last().normal());
            // Copies are taken because RenderSystem's matrices are live and will hold other values
            // by the time the runnable runs.
            Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
            Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            AeroCloakingCoreClient.pendingAlphaOutline = () -> {
                // The projection in effect when the runnable runs, kept so the finally block can
                // put it back.
                Matrix4f lateProjection = RenderSystem.getProjectionMatrix();
                // Pushing before setting lets the pop in finally return the model-view stack to
                // its earlier depth and value. applyModelViewMatrix uploads the change.
                RenderSystem.getModelViewStack().pushMatrix().set(modelView);
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(projection, RenderSystem.getVertexSorting());
                // A private immediate buffer that starts at 64 bytes. endBatch flushes the lines
                // before the state is restored, and try-with-resources closes the buffer.
                try (ByteBufferBuilder bytes = new ByteBufferBuilder(64)) {
                    MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(bytes);
                    original.call(renderer, held, buffers.getBuffer(RenderType.lines()), entity, x, y, z, pos, state);
                    buffers.endBatch();
                } finally {
                    // This runs even if the outline render throws, so the captured model-view and
                    // projection never stay in effect.
                    RenderSystem.getModelViewStack().popMatrix();
                    RenderSystem.applyModelViewMatrix();
                    RenderSystem.setProjectionMatrix(lateProjection, RenderSystem.getVertexSorting());
                }
            };
        } else {
            // No faded alpha ship here, so the outline draws at once with the caller's own
            // arguments.
            original.call(renderer, pose, lines, entity, x, y, z, pos, state);
        }
    }

    /**
     * require = 0 lets the mixin apply without error when no call matches in the merged method. A
     * ship is hidden from 0.999 up, so one at 1.0 is removed and one at 0.95 still shows.
     * Sub-levels that are not ClientSubLevel always pass the filter.
     */
    @WrapOperation(method = "@aerocloakingcore:sabledebugbounds", require = 0, at = @At(value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/sublevel/SubLevelContainer;getAllSubLevels"))
    private List<SubLevel> aerocloakingcore$hideBounds(SubLevelContainer container, Operation<List<SubLevel>> original) {
        return original.call(container).stream().filter(subLevel -> !(subLevel instanceof ClientSubLevel ship)
                || CloakingClient.getViewerCloakStrength(ship) < 0.999F).toList();
    }
}
