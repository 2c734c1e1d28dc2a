/*
 * Renders block entities through the real dispatcher and inspects the draws captured in DRAWS.
 * Draws on a cloaked ship are held until the AFTER_BLOCK_ENTITIES stage event and then drawn
 * blended at the cloak's alpha, while draws off the ship go straight out. The tests also check
 * that EntityCloakRenderState's begin/end fades restore the caller's GL blend state and that an
 * Iris ExtendedShader receives AeroCloakStrength. Flywheel visuals and transmission linkages must
 * follow the same hold-and-release rules.
 */
package net.pelvanor.aerocloakingcore;

import static com.mojang.blaze3d.vertex.BufferUploader.DRAWS;
import static net.pelvanor.aerocloakingcore.client.CloakRenderMode.*;
import static net.pelvanor.aerocloakingcore.client.EntityCloakRenderState.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.*;

import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;

import net.irisshaders.iris.pipeline.programs.ExtendedShader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.*;

class BlockEntityCloakTest {
    /**
     * A block-entity type with a factory that returns null, built with no data-fixer type; it
     * serves only as the key for the test renderer.
     */
    static BlockEntityType<BlockEntity> TYPE = BlockEntityType.Builder.<BlockEntity>of((p, s) -> null).build(null);
    static BlockEntityRenderDispatcher DISPATCHER = new BlockEntityRenderDispatcher();
    /**
     * A single immediate buffer source shared by every helper. Each helper calls endBatch, so a
     * draw reaches DRAWS at once unless cloaking holds it back.
     */
    static MultiBufferSource.BufferSource OUT = MultiBufferSource.immediate(new ByteBufferBuilder(256));

    /**
     * Registers a renderer that emits one solid vertex, then renders a block entity of the given
     * block at (x, 1, 1). x alone decides which plot the position falls on.
     */
    static void render(int x, Block block) {
        DISPATCHER.register(TYPE, (be, pt, pose, buffers, light, overlay) ->
                buffers.getBuffer(RenderType.solid()).addVertex(pose.last().pose(), 0, 0, 0));
        var be = new BlockEntity(TYPE, new BlockPos(x, 1, 1), block.defaultBlockState());
        be.setLevel(Minecraft.getInstance().level);
        DISPATCHER.render(be, 0, new PoseStack(), OUT);
        OUT.endBatch();
    }

    static void draw(RenderType type) {
        OUT.getBuffer(type).addVertex(0, 0, 0);
        OUT.endBatch();
    }

    static void stage() {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES));
    }

    /**
     * Ten ticks of FADE_STEP give strength 10 × 0.05 = 0.5. That gives alpha 1 - 0.5 = 0.5,
     * following the 0.25 → 0.75 rule checked in drawTimeFadeRules.
     */
    @Test
    void queuedAndDrawnFaded() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(130, 0, 1, 1, 1), ALPHA, 10);
        render(2081, Blocks.STONE);
        assertTrue(DRAWS.isEmpty());
        stage();
        assertEquals(.5F, DRAWS.get(0).shaderAlpha(), 1e-4);
        assertTrue(DRAWS.get(0).blend());
        // The held draw enables blending for itself, but GL_BLEND is off again once it is done.
        assertFalse(GL11C.glIsEnabled(GL11C.GL_BLEND));
        Ships.ship(131, 0, 1, 1, 1);
        // x 2097 is sixteen blocks past 2081 and lies on the uncloaked ship 131, so it draws at
        // once at full alpha.
        render(2097, Blocks.STONE);
        assertEquals(1, DRAWS.get(1).shaderAlpha());
        // After ten more ticks, the test expects this block entity to add no draw, even at the
        // stage event, so DRAWS stays at two.
        Ships.tick(10);
        render(2081, Blocks.STONE);
        stage();
        assertEquals(2, DRAWS.size());
    }

    @Test
    void drawTimeFadeRules() throws Exception {
        Ships.freshLevel();
        begin(0.25F, ALPHA);
        // The depth-only begin nests inside the 0.25 fade. The solid draw is made without
        // blending, and after one end the outer fade is still active with multiplier 1 - 0.25 =
        // 0.75.
        beginDepthOnly();
        draw(RenderType.solid());
        assertFalse(DRAWS.get(0).blend());
        end();
        assertEquals(0.75F, getAlphaMultiplier());
        // A custom blend colour and function are set so the test can check that the fade draw
        // replaces them only for its own draw. It uses GL_CONSTANT_ALPHA as source alpha, and
        // afterwards GL reports GL_ONE and a colour alpha of 0.4 again.
        GL14C.glBlendColor(.4F, .4F, .4F, .4F);
        RenderSystem.blendFuncSeparate(GL11C.GL_ONE, GL11C.GL_ZERO, GL11C.GL_ONE, GL11C.GL_ZERO);
        draw(RenderType.cutout());
        end();
        assertEquals(GL14C.GL_CONSTANT_ALPHA, DRAWS.get(1).blendSrcAlpha());
        assertEquals(GL11C.GL_ONE, GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA));
        float[] blend = new float[4];
        GL11C.glGetFloatv(ARBImaging.GL_BLEND_COLOR, blend);
        assertEquals(.4F, blend[3], 1e-4);
        RenderSystem.defaultBlendFunc();

        // The fragment declares AeroCloakStrength, so ShaderInstanceCloakMixin finds a location on
        // apply and uploads the dither strength, expected to be 0.5 here.
        var shader = new ExtendedShader("void main(){gl_Position=vec4(0);}",
                "uniform float AeroCloakStrength;void main(){gl_FragColor=vec4(AeroCloakStrength);}");
        RenderSystem.setShader(() -> shader);
        Ships.shaderPack(true);
        Ships.cloak(Ships.ship(133, 0, 3, 3, 3), ALPHA, 10);
        render(2129, Blocks.STONE);
        Ships.shaderPack(false);
        RenderSystem.setShader(() -> null);
        assertEquals(.5F, DRAWS.get(2).ditherUniform(), 1e-4);
    }

    @Test
    void flywheelAndLinkages() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(140, 0, 3, 3, 3), SURFACE_ALPHA, 10);
        var flywheel = new VisualizationManagerImpl(ctx -> draw(RenderType.solid())).renderDispatcher();
        // Without a shader pack, the Flywheel visual on a SURFACE_ALPHA ship is expected to draw
        // at once at shader alpha 1.
        flywheel.afterEntities(() -> Minecraft.getInstance().level);
        assertEquals(1, DRAWS.get(0).shaderAlpha());
        Ships.shaderPack(true);
        // With a pack active, the draw is held until IrisCloakCompat.afterComposite and then comes
        // out at 0.5.
        flywheel.afterEntities(() -> Minecraft.getInstance().level);
        assertEquals(1, DRAWS.size());
        IrisCloakCompat.afterComposite();
        assertEquals(.5F, DRAWS.get(1).shaderAlpha(), 1e-4);
        Ships.shaderPack(false);
        DRAWS.clear();

        // A linkage whose box touches the ship (x 2240) is queued; one away draws now.
        ModList.get().setLoaded("transmission", true);
        // Marking transmission loaded and registering a block under transmission:linkage makes
        // this block count as a linkage.
        var linkage = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("transmission:linkage"),
                new Block(BlockBehaviour.Properties.of()));
        // x 2239 is one block short of the ship at 2240 and is held until the stage event. x 2230
        // is nine blocks further away and draws at alpha 1.
        render(2239, linkage);
        assertTrue(DRAWS.isEmpty());
        stage();
        assertEquals(.5F, DRAWS.get(0).shaderAlpha(), 1e-4);
        render(2230, linkage);
        assertEquals(1, DRAWS.get(1).shaderAlpha());
        ModList.get().setLoaded("transmission", false);
    }
}
