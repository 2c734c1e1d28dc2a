package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

/** Stand-in for Simulated's rope rendering: the owned strand as lines, from its holder's block through the pose. */
public final class RopeStrandRenderer {
    public static void render(SmartBlockEntity be, RopeStrandHolderBehavior ropeHolder, float partialTick, PoseStack ps,
            MultiBufferSource buffer) {
        ClientRopeStrand strand = ropeHolder.getClientStrand();
        if (!ropeHolder.ownsRope() || strand == null) return;
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        List<Vector3d> points = strand.getPoints();
        BlockPos at = be.getBlockPos();
        for (int i = 1; i < points.size() * 2 - 1; i++) {
            Vector3d point = points.get(i / 2);
            lines.addVertex(ps.last().pose(), (float) (point.x - at.getX()), (float) (point.y - at.getY()), (float) (point.z - at.getZ()));
        }
    }
}
