package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TransmissionLinkageCloakCompat {
    private TransmissionLinkageCloakCompat() {
    }

    public static <T extends BlockEntity> boolean enqueueIfNeeded(BlockEntityRenderer<T> renderer, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay) {
        return false;
    }
}
