// Stand-in for Minecraft's level renderer: renderLevel draws only the targeted block's outline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LevelRenderer {
    private ClientLevel level;

    public LevelRenderer(ClientLevel level) { this.level = level; }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        if (renderBlockOutline && Minecraft.getInstance().hitResult instanceof BlockHitResult hit) {
            // A fresh 64-byte batch is made and drawn on each call, where Minecraft draws through
            // its shared buffer source.
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(64));
            Vec3 cam = camera.getPosition();
            BlockPos pos = hit.getBlockPos();
            renderHitOutline(new PoseStack(), buffers.getBuffer(RenderType.lines()), null, cam.x(), cam.y(), cam.z(), pos, level.getBlockState(pos));
            buffers.endBatch();
        }
    }

    private void renderHitOutline(PoseStack poseStack, VertexConsumer consumer, Entity entity, double camX, double camY,
            double camZ, BlockPos pos, BlockState state) {
        // The box is always the whole block cell, whatever the state, where Minecraft outlines the
        // state's own shape.
        double x = pos.getX() - camX, y = pos.getY() - camY, z = pos.getZ() - camZ;
        renderLineBox(poseStack, consumer, x, y, z, x + 1, y + 1, z + 1, 0, 0, 0, 0.4F);
    }

    /** Here a single line through the pose, from the min corner to the max corner. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        consumer.addVertex(poseStack.last().pose(), (float) minX, (float) minY, (float) minZ).setColor(red, green, blue, alpha);
        consumer.addVertex(poseStack.last().pose(), (float) maxX, (float) maxY, (float) maxZ).setColor(red, green, blue, alpha);
    }
}
