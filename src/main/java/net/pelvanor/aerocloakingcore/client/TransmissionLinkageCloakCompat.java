/*
 * Sends the block entity of a "transmission:linkage" world block into the cloak queue when its
 * render box reaches a cloaked ship. Only when the mod is loaded, the block matches and the entity
 * is not itself on a ship, does it collect the ships intersecting the box. It queues the draw
 * under the strongest alpha ship's strength and mode.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/** A world linkage whose render box reaches into a cloaked ship is queued with its cloak. */
public final class TransmissionLinkageCloakCompat {
    /**
     * The namespace of this id doubles as the mod id checked with ModList.
     */
    private static final ResourceLocation LINKAGE = ResourceLocation.fromNamespaceAndPath("transmission", "linkage");

    private TransmissionLinkageCloakCompat() {
    }

    public static <T extends BlockEntity> boolean enqueueIfNeeded(BlockEntityRenderer<T> renderer, T blockEntity,
            float partialTick, PoseStack poseStack, int packedLight, int packedOverlay) {
        // A false result, given when the mod is missing, the block differs or the entity already
        // sits on a ship, leaves the draw to the caller's normal path.
        if (!ModList.get().isLoaded(LINKAGE.getNamespace())
                || BuiltInRegistries.BLOCK.getOptional(LINKAGE).orElse(null) != blockEntity.getBlockState().getBlock()
                || Sable.HELPER.getContaining(blockEntity) != null) {
            return false;
        }
        // The render box is turned into Sable's box type to find every ship it overlaps.
        AABB box = renderer.getRenderBoundingBox(blockEntity);
        ClientSubLevel ship = BlockEntityCloakRenderQueue.strongestAlphaShip(Sable.HELPER.getAllIntersecting(
                blockEntity.getLevel(), new BoundingBox3d(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)));
        if (ship == null) {
            return false;
        }
        // The renderer's own render method serves as the deferred draw, so the queue replays the
        // normal render under the cloak state.
        BlockEntityCloakRenderQueue.enqueueAlpha(renderer, renderer::render, blockEntity, partialTick, poseStack,
                packedLight, packedOverlay, CloakingClient.getViewerCloakStrength(ship),
                CloakingClient.getWorldAlphaRenderMode(ship));
        // True only when the draw was handed to the queue.
        return true;
    }
}
