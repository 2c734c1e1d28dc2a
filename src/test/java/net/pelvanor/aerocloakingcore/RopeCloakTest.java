/*
 * Checks that, with a shader pack, a rope held inside a cloaked ship is drawn once and faded when
 * IrisCloakCompat.afterComposite runs. A rope inside an uncloaked ship should be drawn there only
 * into depth. Holder is a test block entity carrying a RopeStrandHolderBehavior. render() gives it
 * a vertical strand and draws it through a dispatcher whose renderer for TYPE calls
 * RopeStrandRenderer, and RopeCloakRenderQueue must be empty afterwards.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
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
        /**
         * This behaviour receives the strand and is looked up again by
         * RopeStrandHolderBehavior.TYPE when the renderer runs.
         */
        public void addBehaviours(List<BlockEntityBehaviour> list) { list.add(new RopeStrandHolderBehavior(this)); }
    }

    // Its renderer draws its rope, as Simulated's holders do.
    static void render(int x) {
        Holder holder = new Holder(new BlockPos(x, 1, 0));
        holder.setLevel(Minecraft.getInstance().level);
        ClientRopeStrand strand = new ClientRopeStrand(UUID.randomUUID());
        // Two points from (x, 1, 0) to (x, 6, 0) make a five-block vertical rope starting at the
        // holder's own block.
        strand.getPoints().addAll(List.of(new Vector3d(x, 1, 0), new Vector3d(x, 6, 0)));
        holder.getBehaviour(RopeStrandHolderBehavior.TYPE).receiveClientStrand(strand, true);
        var dispatcher = new BlockEntityRenderDispatcher();
        dispatcher.register(TYPE, (entity, tick, pose, buffers, light, overlay) ->
                RopeStrandRenderer.render(entity, entity.getBehaviour(RopeStrandHolderBehavior.TYPE), tick, pose, buffers));
        // An immediate source over a 256-byte buffer; endBatch flushes anything still buffered so
        // its draws reach BufferUploader.
        var out = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        dispatcher.render(holder, 0, new PoseStack(), out);
        out.endBatch();
    }

    @Test
    void cloakedRopeDrawsOnceFadedAndUncloakedRopeOnlyIntoDepth() throws Exception {
        Ships.freshLevel();
        Ships.shaderPack(true);
        // Ship 120's stone spans x 1920 to 1921 and ship 121's spans 1936 to 1937. The rope at
        // 1921 is therefore inside the half-cloaked ship (ten ticks), and the one at 1937 is
        // inside the uncloaked ship.
        Ships.cloak(Ships.ship(120, 0, 2, 2, 2), CloakRenderMode.SURFACE_ALPHA, 10);
        Ships.ship(121, 0, 2, 2, 2);
        render(1921);
        render(1937);
        // Clearing here leaves only what the composite step draws for the assertions.
        BufferUploader.DRAWS.clear();
        IrisCloakCompat.afterComposite();
        Ships.shaderPack(false);
        // Only line draws are counted, so any other draws made by the composite step do not affect
        // the checks.
        var draws = BufferUploader.DRAWS.stream().filter(draw -> draw.label().equals("lines")).toList();
        assertEquals(2, draws.size());
        assertEquals(0.5F, draws.get(0).shaderAlpha(), 1e-4);
        // The second draw is the uncloaked rope at x 1937, written to depth but not to colour.
        assertTrue(draws.get(1).depthWrite() && !draws.get(1).colorWrite());
        assertEquals(1937, draws.get(1).vertices().getFloat(0));
        assertFalse(RopeCloakRenderQueue.hasQueuedAlpha());
    }
}
