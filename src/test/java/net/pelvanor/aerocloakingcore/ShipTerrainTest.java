package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferUploader.Draw;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.EntityCloakRenderState;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;

class ShipTerrainTest {
    private static final String VERTEX = "#version 150\nuniform mat4 ModelViewMat;\nin vec3 Position;\n"
            + "void main() { gl_Position = ModelViewMat * vec4(Position, 1.0); }";
    private static final String FRAGMENT = "#version 150\nuniform vec4 ColorModulator;\nout vec4 color;\n"
            + "void main() { color = ColorModulator; }";

    private static void drawLayer(ShaderInstance shader, ClientSubLevel... ships) {
        new VanillaSubLevelRenderDispatcher().renderSectionLayer(List.of(ships), RenderType.solid(), shader,
                0, 0, 0, new Matrix4f(), new Matrix4f(), 0);
    }

    @Test
    void halfCloakedShipIsDrawnFadedAtTheEndOfTheTranslucentStage() throws Exception {
        Ships.freshLevel();
        ClientSubLevel ship = Ships.ship(200, 0, 2, 2, 2);
        Ships.cloak(ship, CloakRenderMode.ALPHA, 10);
        drawLayer(new ShaderInstance(VERTEX, FRAGMENT), ship);
        assertTrue(BufferUploader.DRAWS.isEmpty());
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        for (int frame = 0; frame < 2; frame++) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        }
        assertEquals(1, BufferUploader.DRAWS.size());
        Draw draw = BufferUploader.DRAWS.get(0);
        assertEquals("sublevel " + ship.getUniqueId() + " solid", draw.label());
        assertTrue(draw.blend());
        assertFalse(draw.depthWrite());
        assertEquals(0.5F, draw.shaderAlpha(), 1e-4);
        assertFalse(GL11C.glIsEnabled(GL11C.GL_BLEND));
        assertTrue(GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK));
        assertEquals(1.0F, RenderSystem.getShaderColor()[3]);
    }

    @Test
    void surfacePrepassFullStrengthAndDither() throws Exception {
        Ships.freshLevel();
        ClientSubLevel hidden = Ships.ship(202, 0, 2, 2, 2);
        ClientSubLevel surface = Ships.ship(204, 0, 2, 2, 2);
        ClientSubLevel dithered = Ships.ship(206, 0, 2, 2, 2);
        Ships.cloak(hidden, CloakRenderMode.ALPHA, 10);
        Ships.cloak(surface, CloakRenderMode.SURFACE_ALPHA, 0);
        Ships.cloak(dithered, CloakRenderMode.DITHER, 10);
        float[] dither = {-1};
        // Every uniform of this shader reports the dither strength it is uploaded under.
        ShaderInstance shader = new ShaderInstance(VERTEX, FRAGMENT) {
            @Override
            public Uniform getUniform(String name) {
                return new Uniform(-1) {
                    @Override
                    public void upload() {
                        dither[0] = EntityCloakRenderState.getDitherStrength();
                    }
                };
            }
        };
        drawLayer(shader, hidden, surface, dithered);
        assertEquals(1, BufferUploader.DRAWS.size());
        assertEquals("sublevel " + dithered.getUniqueId() + " solid", BufferUploader.DRAWS.get(0).label());
        assertEquals(0.5F, dither[0], 1e-4);
        // The full-strength ship was not queued: only the surface ship's prepass and faded draw follow.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        assertEquals(3, BufferUploader.DRAWS.size());
        Draw prepass = BufferUploader.DRAWS.get(1);
        assertEquals("sublevel " + surface.getUniqueId() + " solid", prepass.label());
        assertTrue(prepass.depthWrite());
        assertFalse(prepass.colorWrite());
        assertTrue(BufferUploader.DRAWS.get(2).colorWrite());
        assertTrue(GL11C.glGetBoolean(GL11C.GL_COLOR_WRITEMASK));
    }
}
