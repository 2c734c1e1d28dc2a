package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.client.RopeCloakRenderQueue;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class RopeCloakTest {
    static final BlockEntityType<Holder> TYPE = new BlockEntityType<>((pos, state) -> new Holder(pos), null);

    static final class Holder extends SmartBlockEntity {
        Holder(BlockPos pos) { super(TYPE, pos, Blocks.STONE.defaultBlockState()); }
        public void addBehaviours(List<BlockEntityBehaviour> list) { list.add(new RopeStrandHolderBehavior(this)); }
    }

    // Twice in one frame.
    static void render(int x, boolean owner) {
        Holder holder = new Holder(new BlockPos(x, 1, 0));
        holder.setLevel(Minecraft.getInstance().level);
        ClientRopeStrand strand = new ClientRopeStrand(UUID.randomUUID());
        strand.getPoints().addAll(List.of(new Vector3d(x, 1, 0), new Vector3d(x, 6, 0)));
        holder.getBehaviour(RopeStrandHolderBehavior.TYPE).receiveClientStrand(strand, owner);
        var dispatcher = new BlockEntityRenderDispatcher();
        dispatcher.register(TYPE, (entity, tick, pose, buffers, light, overlay) -> {});
        dispatcher.render(holder, 0, new PoseStack(), null);
        dispatcher.render(holder, 0, new PoseStack(), null);
    }

    @Test
    void ownedRopesDrawOnceInLatePassUncloakedIntoDepthCloakedFaded() throws Exception {
        Ships.freshLevel();
        Ships.shaderPack(true);
        Ships.cloak(Ships.ship(120, 0, 2, 2, 2), CloakRenderMode.SURFACE_ALPHA, 10);
        Ships.ship(121, 0, 2, 2, 2);
        render(1921, true);
        render(1937, true);
        render(1953, false); // not its owner: queues nothing
        IrisCloakCompat.afterComposite();
        Ships.shaderPack(false);
        var draws = BufferUploader.DRAWS.stream().filter(draw -> draw.label().equals("lines")).toList();
        assertEquals(2, draws.size());
        assertTrue(draws.get(0).depthWrite() && !draws.get(0).colorWrite());
        assertTrue(draws.get(1).colorWrite());
        assertEquals(0.5F, draws.get(1).shaderAlpha(), 1e-4);
        assertFalse(RopeCloakRenderQueue.hasQueuedAlpha());
    }
}
