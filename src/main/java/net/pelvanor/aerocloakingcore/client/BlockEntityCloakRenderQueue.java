package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockEntityCloakRenderQueue {
    private BlockEntityCloakRenderQueue() {
    }

    public static <T extends BlockEntity> void enqueueAlpha(BlockEntityRenderer<T> renderer, Draw<T> draw, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay, float strength, CloakRenderMode mode) {
    }

    public static <T extends BlockEntity> void renderDitherNow(BlockEntityRenderer<T> renderer, Draw<T> draw, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay, float strength) {
    }

    public static void renderQueued() {
    }

    public static boolean hasIrisAlphaQueued() {
        return false;
    }

    public static void renderIrisAlphaQueued() {
    }

    public static void renderIrisSurfaceQueued() {
    }

    /** The block entity's own render call, with the arguments the queue supplies. */
    @FunctionalInterface
    public interface Draw<T extends BlockEntity> {
        void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);
    }
}
