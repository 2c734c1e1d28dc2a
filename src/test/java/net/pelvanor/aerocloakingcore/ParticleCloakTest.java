/*
 * Checks how particles inside a cloaked ship are faded and where their draws go. Without a shader
 * pack, the particle engine should fade a particle inside a half-cloaked ship in the same draw as
 * an unfaded one. With a pack and the classic-alpha override off, the faded particle is held back,
 * and IrisCloakCompat.afterComposite draws it with ParticleCloakShader, blended and fogged, then
 * restores GL state. The second test checks how IrisParticleBatches steps dither strengths, and
 * that ParticleCloakRenderQueue keeps no batch when the shader is missing or a new frame has
 * begun.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.pelvanor.aerocloakingcore.client.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;

class ParticleCloakTest {
    /**
     * Four vertices at the corners of the unit square: i & 1 gives x 0, 1, 0, 1 and i >> 1 gives y
     * 0, 0, 1, 1, each opaque white with zero light.
     */
    private static final Consumer<VertexConsumer> QUAD = buffer -> {
        for (int i = 0; i < 4; i++) buffer.addVertex(i & 1, i >> 1, 0).setUv(0, 0).setColor(255, 255, 255, 255).setLight(0);
    };

    private static int alpha(int draw, int vertex) {
        // Assumes 28-byte vertices with the colour's alpha byte at offset 23. Vertex 4 is the
        // first vertex of the second quad in a draw, so alpha(0, 4) reads the second particle.
        return BufferUploader.DRAWS.get(draw).vertices().get(vertex * 28 + 23) & 0xFF;
    }

    private static void queue() {
        // Queues one quad at strength 0.5 in ALPHA mode and closes the batch, so replay() has
        // something to draw.
        ParticleCloakRenderQueue.capture(0.5F, CloakRenderMode.ALPHA, QUAD);
        ParticleCloakRenderQueue.finishBatch();
    }

    private static void replay() {
        ParticleCloakRenderQueue.renderQueued(Minecraft.getInstance().gameRenderer.lightTexture());
    }

    @Test
    void particleInsideCloakedShipFadesAndItsQueuedBatchDrawsWithTheCloakShader() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(110, 0, 3, 3, 3), CloakRenderMode.ALPHA, 10);
        ParticleEngine engine = new ParticleEngine();
        // Ship 110's stone spans x 1760 to 1762 and y, z 0 to 2, so the particle at x 1761.5, y
        // and z 1.5 is inside it and the one at x 0.5 is not. Ten ticks of cloaking are expected
        // to halve alpha: 255 / 2 = 127.5 for the first quad and 255 for the second.
        for (double at : new double[]{1761.5, 0.5}) {
            engine.add(new Particle() {
                {
                    x = at;
                    y = z = 1.5;
                }

                @Override
                public void render(VertexConsumer buffer, Camera camera, float partialTick) { QUAD.accept(buffer); }
            });
        }
        engine.render(new Camera(), 0.0F);
        assertEquals(1, BufferUploader.DRAWS.size());
        assertEquals(127.5F, alpha(0, 0), 1F);
        assertEquals(255, alpha(0, 4));

        // With a pack: left out of the normal pass, drawn once at the composite with the cloak shader and the pass's fog.
        AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(false);
        RenderSystem.setShaderFogEnd(2.83F);
        RenderSystem.setShaderFogColor(.25F, .5F, .75F, 1);
        Ships.shaderPack(true);
        try {
            BufferUploader.DRAWS.clear();
            // Blend is turned off here so the check after the composite can tell that the cloak
            // draw put it back.
            GL11C.glDisable(GL11C.GL_BLEND);
            engine.render(new Camera(), 0.0F);
            // In the normal pass only the outside particle's quad is drawn, at full alpha; the
            // inside one waits for the composite.
            assertEquals(List.of(4), BufferUploader.DRAWS.stream().map(d -> d.state().vertexCount()).toList());
            assertEquals(255, alpha(0, 0));
            IrisCloakCompat.afterComposite();
        } finally {
            Ships.shaderPack(false);
            AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(true);
        }
        // DRAWS was not cleared after the normal pass, so index 1 is the composite's draw.
        BufferUploader.Draw draw = BufferUploader.DRAWS.get(1);
        assertEquals(2, BufferUploader.DRAWS.size());
        assertEquals(ParticleCloakShader.get().getId(), draw.program());
        assertTrue(draw.blend() && !draw.depthWrite() && draw.ditherUniform() == -1);
        assertEquals(127.5F, alpha(1, 0), 1F);
        assertFalse(GL11C.glIsEnabled(GL11C.GL_BLEND));
        assertTrue(GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK));
        // A quarter into the fog, eased as the game's fog.
        GL20C.glVertexAttrib3f(GL20C.glGetAttribLocation(draw.program(), "Position"), .5F, .5F, 0);
        GL20C.glUseProgram(draw.program());
        GL11C.glDrawArrays(GL11C.GL_POINTS, 0, 1);
        float[] pixel = new float[3];
        GL11C.glReadPixels(48, 48, 1, 1, GL11C.GL_RGB, GL11C.GL_FLOAT, pixel);
        assertArrayEquals(new float[]{.039F, .078F, .117F}, pixel, .01F);
    }

    @Test
    void ditherBatchesStepStrengthsAndTheQueueDropsStaleBatches() throws Exception {
        Ships.freshLevel();
        List<Float> strengths = new ArrayList<>();
        IrisParticleBatches batches = new IrisParticleBatches();
        // The expected strengths put 0.01 and 0.02 on the same 1/32 step and draw them together as
        // one 8-vertex draw. 1.0 goes to 31/32 and draws alone as 4 vertices. Each callback
        // records the dither strength its batch is drawn with.
        for (float strength : new float[]{0.01F, 1.0F, 0.02F}) {
            batches.add(strength, buffer -> {
                strengths.add(EntityCloakRenderState.getDitherStrength());
                QUAD.accept(buffer);
            });
        }
        batches.draw();
        assertEquals(List.of(1 / 32F, 1 / 32F, 31 / 32F), strengths);
        assertEquals(List.of(8, 4), BufferUploader.DRAWS.stream().map(d -> d.state().vertexCount()).toList());

        BufferUploader.DRAWS.clear();
        // Nulls the private static shader field by reflection so the replay runs without a loaded
        // shader. The finally block restores it so later tests still have it.
        Field shader = ParticleCloakShader.class.getDeclaredField("shader");
        shader.setAccessible(true);
        Object loaded = shader.get(null);
        shader.set(null, null);
        queue();
        try {
            replay();
        } finally {
            shader.set(null, loaded);
        }
        // DRAWS is not cleared again, so the final empty check covers all three replays. Nothing
        // draws while the shader is missing, nothing once it is back (the batch was not kept), and
        // nothing for a batch queued before beginFrame.
        replay();
        queue();
        ParticleCloakRenderQueue.beginFrame();
        replay();
        assertTrue(BufferUploader.DRAWS.isEmpty());
    }
}
