/*
 * Checks how cloaked ships' terrain layers are drawn through VanillaSubLevelRenderDispatcher, with
 * and without a shader pack. Without a pack, a half-cloaked ship's solid layer is held back and
 * drawn once, faded and blended, at the end of the translucent stage, and blend, depth mask and
 * shader colour are restored. With a pack and the classic-alpha override on, a partly cloaked
 * ALPHA ship is dithered at once and a fully cloaked one is skipped. A SURFACE_ALPHA ship gets a
 * depth prepass and a faded draw from IrisCloakCompat.afterComposite, or is drawn at once in the
 * shadow pass. The last test checks which layers a pack draws in its own pass and which wait for
 * the late pass.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferUploader.Draw;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;

import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClientConfig;
import net.pelvanor.aerocloakingcore.client.AlphaSubLevelRenderQueue;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL40C;

class ShipTerrainTest {
    /**
     * Minimal shaders: positions are transformed only by ModelViewMat, and the fragment output is
     * the ColorModulator uniform.
     */
    private static final String VERTEX = "#version 330\nuniform mat4 ModelViewMat;\nin vec3 Position;\n"
            + "void main() { gl_Position = ModelViewMat * vec4(Position, 1.0); }";
    private static final String FRAGMENT = "#version 150\nuniform vec4 ColorModulator;\nout vec4 color;\n"
            + "void main() { color = ColorModulator; }";

    /**
     * One dispatcher call for all given ships, with identity matrices and zero for the other
     * numeric arguments.
     */
    private static void drawLayer(RenderType layer, ShaderInstance shader, ClientSubLevel... ships) {
        new VanillaSubLevelRenderDispatcher().renderSectionLayer(List.of(ships), layer, shader,
                0, 0, 0, new Matrix4f(), new Matrix4f(), 0);
    }

    @Test
    void halfCloakedShipIsDrawnFadedAtTheEndOfTheTranslucentStage() throws Exception {
        Ships.freshLevel();
        ClientSubLevel ship = Ships.ship(200, 0, 2, 2, 2);
        Ships.cloak(ship, CloakRenderMode.ALPHA, 10);
        // The empty DRAWS shows the half-cloaked solid layer was held back rather than drawn in
        // the layer pass.
        drawLayer(RenderType.solid(), new ShaderInstance(VERTEX, FRAGMENT), ship);
        assertTrue(BufferUploader.DRAWS.isEmpty());
        // Blend off and depth writes on are set here, so the checks after the faded draw can tell
        // it restored both.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        // Posting the stage twice with one draw expected checks that the held-back layer is drawn
        // once and not again on the next event.
        for (int frame = 0; frame < 2; frame++) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        }
        assertEquals(1, BufferUploader.DRAWS.size());
        Draw draw = BufferUploader.DRAWS.get(0);
        assertEquals("sublevel " + ship.getUniqueId() + " solid", draw.label());
        assertTrue(draw.blend());
        assertFalse(draw.depthWrite());
        // Ten ticks of cloaking are expected to give half alpha.
        assertEquals(0.5F, draw.shaderAlpha(), 1e-4);
        assertFalse(GL11C.glIsEnabled(GL11C.GL_BLEND));
        assertTrue(GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK));
        assertEquals(1.0F, RenderSystem.getShaderColor()[3]);
    }

    @Test
    void packSurfacePrepassFullStrengthDitherAndShadowPass() throws Exception {
        Ships.freshLevel();
        Ships.shaderPack(true);
        ClientSubLevel hidden = Ships.ship(202, 0, 2, 2, 2);
        ClientSubLevel surface = Ships.ship(204, 0, 2, 2, 2);
        ClientSubLevel dithered = Ships.ship(206, 0, 2, 2, 2);
        // Client ticks are global, so they add up. Hidden gets 10 + 0 + 10 = 20 ticks and becomes
        // fully cloaked. Surface, cloaked with 0 ticks, still gets the 10 run for dithered, which
        // also has 10.
        Ships.cloak(hidden, CloakRenderMode.ALPHA, 10);
        Ships.cloak(surface, CloakRenderMode.SURFACE_ALPHA, 0);
        Ships.cloak(dithered, CloakRenderMode.ALPHA, 10);
        // Its fragment output is the AeroCloakStrength uniform written as a colour.
        ShaderInstance shader = new ShaderInstance(VERTEX, "#version 150\nuniform float AeroCloakStrength;\n"
                + "out vec4 color;\nvoid main() { color = vec4(AeroCloakStrength); }");
        drawLayer(RenderType.solid(), shader, hidden, surface, dithered);
        // Only the dithered ship draws in the pass itself, with dither 0.5. The fully cloaked ship
        // draws nothing and the surface ship is held back.
        assertEquals(1, BufferUploader.DRAWS.size());
        assertEquals("sublevel " + dithered.getUniqueId() + " solid", BufferUploader.DRAWS.get(0).label());
        assertEquals(0.5F, BufferUploader.DRAWS.get(0).ditherUniform(), 1e-4);
        // The full-strength ship was not queued: only the surface ship's prepass and faded draw follow.
        IrisCloakCompat.afterComposite();
        // A pack's shadow pass draws the surface ship at once.
        IrisApi.renderingShadowPass = true;
        // In the shadow pass the surface ship is drawn at once instead of being queued.
        drawLayer(RenderType.solid(), shader, surface);
        IrisApi.renderingShadowPass = false;
        Ships.shaderPack(false);
        // Draws 1 and 2 come from afterComposite (the surface ship's depth-only prepass, then its
        // colour draw), and draw 3 comes from the shadow pass.
        assertEquals(4, BufferUploader.DRAWS.size());
        Draw prepass = BufferUploader.DRAWS.get(1);
        assertEquals("sublevel " + surface.getUniqueId() + " solid", prepass.label());
        assertTrue(prepass.depthWrite());
        assertFalse(prepass.colorWrite());
        assertTrue(BufferUploader.DRAWS.get(2).colorWrite());
        // After the depth-only prepass the colour write mask must be back on; its red entry is
        // checked.
        int[] mask = new int[4];
        GL11C.glGetIntegerv(GL11C.GL_COLOR_WRITEMASK, mask);
        assertEquals(1, mask[0]);
        assertTrue(AlphaSubLevelRenderQueue.isEmpty());
    }

    @Test
    void packDrawsSurfaceModelLayersNativelyAndTheLatePassTheRest() throws Exception {
        Ships.freshLevel();
        AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(false);
        Ships.shaderPack(true);
        // Both ships get the 10 ticks run by the classic ship's cloak call; the surface ship's own
        // call runs none.
        ClientSubLevel surface = Ships.ship(210, 0, 2, 2, 2);
        ClientSubLevel classic = Ships.ship(212, 0, 2, 2, 2);
        Ships.cloak(surface, CloakRenderMode.SURFACE_ALPHA, 0);
        Ships.cloak(classic, CloakRenderMode.ALPHA, 10);
        // TransformPatcher turns this two-output source into the fragment stage of the pack shader
        // used for every layer below.
        String fragment = TransformPatcher.patchVanilla("", "#version 330\nlayout(location = 0) out vec4 fragment_color;\n"
                + "layout(location = 1) out vec4 refraction_data;\nfloat water_absorption_approx, purkinje_shift;\n"
                + "void main() { fragment_color = vec4(1.0); refraction_data = vec4(0.0); }").get(PatchShaderType.FRAGMENT);
        ShaderInstance pack = new ShaderInstance(VERTEX, fragment);
        // A pack target whose second output blends as the Photon profile expects.
        int target = GL30C.glGenFramebuffers();
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, target);
        // Outputs 0 and 1 each get a 4 by 4 RGBA8 renderbuffer; no depth attachment is made.
        for (int output = 0; output < 2; output++) {
            int buffer = GL30C.glGenRenderbuffers();
            GL30C.glBindRenderbuffer(GL30C.GL_RENDERBUFFER, buffer);
            GL30C.glRenderbufferStorage(GL30C.GL_RENDERBUFFER, GL30C.GL_RGBA8, 4, 4);
            GL30C.glFramebufferRenderbuffer(GL30C.GL_FRAMEBUFFER, GL30C.GL_COLOR_ATTACHMENT0 + output, GL30C.GL_RENDERBUFFER, buffer);
        }
        GL30C.glDrawBuffers(new int[]{GL30C.GL_COLOR_ATTACHMENT0, GL30C.GL_COLOR_ATTACHMENT1});
        GL30C.glEnablei(GL11C.GL_BLEND, 1);
        GL40C.glBlendFunci(1, GL11C.GL_ONE, GL11C.GL_ONE_MINUS_SRC_ALPHA);
        pack.apply();
        try {
            // Expected: only the surface ship's solid and cutout layers draw here. If the classic
            // ship drew anything, its label would keep its prefix and the list check below would
            // fail.
            for (RenderType layer : List.of(RenderType.solid(), RenderType.cutout(), RenderType.translucent())) {
                drawLayer(layer, pack, surface, classic);
            }
            // Depth then colour, for the surface ship's solid and cutout layers only.
            assertEquals(List.of("solid", "cutout", "solid", "cutout"), BufferUploader.DRAWS.stream()
                    .map(draw -> draw.label().replace("sublevel " + surface.getUniqueId() + " ", "")).toList());
            // Binds the main target's framebuffer, leaving the two-output pack target, before the
            // composite step runs.
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
            IrisCloakCompat.afterComposite();
            // The surface ship's translucent prepass, then the four layers left.
            assertEquals(9, BufferUploader.DRAWS.size());
            assertTrue(AlphaSubLevelRenderQueue.isEmpty());
        } finally {
            // Per-output blend on output 1, the config option and the pack flag are shared state,
            // so they are reset even when an assertion fails.
            GL30C.glDisablei(GL11C.GL_BLEND, 1);
            AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(true);
            Ships.shaderPack(false);
        }
    }
}
