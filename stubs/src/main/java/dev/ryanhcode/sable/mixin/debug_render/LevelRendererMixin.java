// Stand-in for Sable's debug-bounds mixin (each sub-level's world bounds as lines after the level is drawn) and its
// block-outline mixin (a block on a sub-level outlined through the sub-level's pose).
package dev.ryanhcode.sable.mixin.debug_render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Shadow private ClientLevel level;

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void renderLevel(CallbackInfo ci) {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(64));
        for (SubLevel subLevel : SubLevelContainer.getContainer(this.level).getAllSubLevels()) {
            var box = subLevel.boundingBox();
            LevelRenderer.renderLineBox(new PoseStack(), buffers.getBuffer(RenderType.lines()),
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), 1, 1, 1, 1);
        }
        buffers.endBatch();
    }

    @WrapOperation(method = "renderLevel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;renderHitOutline"))
    private void sable$renderHitOutline(LevelRenderer renderer, PoseStack pose, VertexConsumer lines, Entity entity,
            double camX, double camY, double camZ, BlockPos pos, BlockState state, Operation<Void> original) {
        SubLevel subLevel = Sable.HELPER.getContaining(level, new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        if (subLevel == null) {
            original.call(renderer, pose, lines, entity, camX, camY, camZ, pos, state);
            return;
        }
        // At the block's world origin, with the block itself as the camera.
        Pose3d ship = subLevel.logicalPose();
        Vector3d at = ship.transformPosition(new Vector3d(pos.getX(), pos.getY(), pos.getZ()));
        pose.pushPose();
        pose.translate(at.x - camX, at.y - camY, at.z - camZ);
        pose.last().pose().rotate(new Quaternionf(ship.orientation()));
        original.call(renderer, pose, lines, entity, (double) pos.getX(), (double) pos.getY(), (double) pos.getZ(), pos, state);
        pose.popPose();
    }
}
