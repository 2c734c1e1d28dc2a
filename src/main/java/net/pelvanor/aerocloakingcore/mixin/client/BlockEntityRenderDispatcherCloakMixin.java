/*
 * Intercepts each block entity render call made by the dispatcher and decides whether to draw it
 * normally, hide it, or hand it to a cloak queue. Before deciding, it queues rope occlusion depth
 * for rope holders and lets the transmission linkage compat take the draw. Entities outside a
 * client sub-level draw unchanged. Otherwise the viewer's cloak strength and the sub-level's
 * render mode choose between the plain call, skipping, an alpha queue or an immediate dither
 * render. The original call is handed to the queue as a lambda so the real renderer can run with
 * the queue's buffer.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import net.pelvanor.aerocloakingcore.client.BlockEntityCloakRenderQueue;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.client.RopeCloakRenderQueue;
import net.pelvanor.aerocloakingcore.client.TransmissionLinkageCloakCompat;
import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Fades block entities on client sub-levels by wrapping {@code render}
 * inside {@code BlockEntityRenderDispatcher.setupAndRender}.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherCloakMixin {

    /**
     * Every block entity drawn by setupAndRender passes through here, and it only appears if the
     * original operation is called, so each early return that skips it hides the entity for this
     * frame.
     */
    @WrapOperation(method = "setupAndRender", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderer;render("
                    + "Lnet/minecraft/world/level/block/entity/BlockEntity;"
                    + "FLcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lnet/minecraft/client/renderer/MultiBufferSource;II)V"))
    private static <T extends BlockEntity> void aerocloakingcore$renderCloakedBlockEntity(
            BlockEntityRenderer<T> renderer,
            T blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource originalBufferSource,
            int packedLight,
            int packedOverlay,
            Operation<Void> original) {
        // Queue rope occlusion depth every frame, including frames that fall
        // through to the vanilla renderer path.
        if (blockEntity instanceof SmartBlockEntity smartBlockEntity) {
            RopeStrandHolderBehavior ropeHolder = smartBlockEntity.getBehaviour(RopeStrandHolderBehavior.TYPE);
            if (ropeHolder != null) {
                // This runs before any cloak check, so depth is queued even when the entity is
                // later drawn plainly or hidden.
                RopeCloakRenderQueue.queueEntityOcclusionDepth(smartBlockEntity, ropeHolder, partialTick);
            }
        }

        // Transmission linkages may be queued by their compat handler instead
        // of being drawn here.
        if (TransmissionLinkageCloakCompat.enqueueIfNeeded(renderer, blockEntity, partialTick, poseStack,
                packedLight, packedOverlay)) {
            // A true result means the compat handler took this draw, so nothing else happens here.
            return;
        }

        // Anything not contained in a client sub-level, including a null result, draws unchanged.
        if (!(Sable.HELPER.getContaining(blockEntity) instanceof ClientSubLevel clientSubLevel)) {
            original.call(renderer, blockEntity, partialTick, poseStack, originalBufferSource, packedLight, packedOverlay);
            return;
        }
        float strength = CloakingClient.getViewerCloakStrength(clientSubLevel);
        CloakRenderMode renderMode = CloakingClient.getWorldAlphaRenderMode(clientSubLevel);
        // With a surface depth prepass and Iris able to queue alpha, the threshold drops from
        // 0.001 to 0.0001, so a strength of 0.0005 already takes the cloak path.
        float visibilityThreshold = renderMode.usesSurfaceDepthPrepass()
                && IrisCloakCompat.canQueueAlpha()
                ? 0.0001F : 0.001F;
        // At or below the threshold the cloak counts as off.
        if (strength <= visibilityThreshold) {
            original.call(renderer, blockEntity, partialTick, poseStack, originalBufferSource, packedLight, packedOverlay);
            return;
        }
        // Strength of 0.999 or more hides the entity, except a rope holder with a live strand,
        // which falls through to the alpha or dither path.
        if (strength >= 0.999F && !aerocloakingcore$needsRopeRender(blockEntity)) {
            // Fully cloaked block entities are hidden; rope holders with a
            // live strand still go through the render paths below.
            return;
        }

        // Alpha modes defer the draw to BlockEntityCloakRenderQueue.
        if (renderMode.isAlpha()) {
            // The lambda passes on the buffer source the queue supplies, not originalBufferSource.
            BlockEntityCloakRenderQueue.enqueueAlpha(renderer,
                    (entity, pt, pose, buf, light, overlay) ->
                            original.call(renderer, entity, pt, pose, buf, light, overlay),
                    blockEntity, partialTick, poseStack, packedLight, packedOverlay, strength, renderMode);
            return;
        }
        // Dither modes render immediately through the queue.
        BlockEntityCloakRenderQueue.renderDitherNow(renderer,
                (entity, pt, pose, buf, light, overlay) ->
                        original.call(renderer, entity, pt, pose, buf, light, overlay),
                blockEntity, partialTick, poseStack, packedLight, packedOverlay, strength);
    }

    /**
     * True only for a SmartBlockEntity whose rope behaviour exists, owns its rope and has a client
     * strand.
     */
    private static boolean aerocloakingcore$needsRopeRender(BlockEntity blockEntity) {
        if (!(blockEntity instanceof SmartBlockEntity smartBlockEntity)) {
            return false;
        }
        RopeStrandHolderBehavior ropeHolder = smartBlockEntity.getBehaviour(RopeStrandHolderBehavior.TYPE);
        return ropeHolder != null && ropeHolder.ownsRope() && ropeHolder.getClientStrand() != null;
    }
}
