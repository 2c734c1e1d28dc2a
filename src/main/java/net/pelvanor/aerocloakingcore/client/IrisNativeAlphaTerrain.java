/*
 * Draws cloaked sub-level terrain and captured model meshes a second time through the shader
 * pack's own program, after Aero uniforms are spliced into its fragment source. patchFragment
 * renames the pack's main and appends a new main that dithers away part of the surface, runs the
 * pack code, then applies a per-profile cutout and alpha fade. render caches the uniform locations
 * per ShaderInstance and checks the current GL program, framebuffer and blend state. It then draws
 * the qualifying layers once for depth only and once for colour, then draws queued model meshes,
 * restoring masks, blend and uniforms afterwards. beginFrame must run once per frame, because
 * opaqueThreshold relies on what render saw in the previous frame.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import dev.ryanhcode.sable.compatibility.SableIrisCompat;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryStack;

public final class IrisNativeAlphaTerrain {
    /**
     * Names of uniforms appended to every patched shader; the per-profile opacity uniform comes
     * from Profile.uniform.
     */
    private static final String CUTOUT = "AeroCloakNativeCutout";
    private static final String OPAQUE_THRESHOLD = "AeroCloakOpaqueThreshold";
    /** Screen-space hash noise in GLSL, used to dither the opaque part of a fading surface. */
    public static final String FRAGMENT_NOISE = "fract(52.9829189 * fract(dot(floor(gl_FragCoord.xy), vec2(0.06711056, 0.00583715))))";
    /**
     * Strengths at or above this value get no opaque dither pass, and the smoothstep in
     * opaqueThreshold is scaled to this range.
     */
    private static final float REVEAL_TRANSITION = 0.06f;
    /**
     * Weak keys keep the cache from holding shaders alive. Shaders without an Aero uniform are
     * cached too, as a Program with a null profile, so they are only looked up once.
     */
    private static final Map<ShaderInstance, Program> PROGRAMS = new WeakHashMap<>();

    /**
     * True only inside render's try block, so isDrawing reports whether the native pass is
     * currently issuing draws.
     */
    private static boolean drawing;
    /**
     * nativePassSeen is set by render during a frame and copied into nativePassAvailable at the
     * next beginFrame. Threshold decisions therefore lag one frame behind whether a patched
     * program was found.
     */
    private static boolean nativePassSeen;
    private static boolean nativePassAvailable;

    private IrisNativeAlphaTerrain() {
    }

    public static boolean isDrawing() {
        return drawing;
    }

    /**
     * Call once at the start of a frame, before any opaqueThreshold query for that frame.
     */
    static void beginFrame() {
        nativePassAvailable = nativePassSeen;
        nativePassSeen = false;
    }

    /**
     * Returns the fraction of pixels the opaque dither pass drops, or 0 to skip that pass. The
     * smoothstep goes from strength toward 1. For strength 0.03: t = 0.5, share = 0.5, result =
     * 0.03 + 0.97 * 0.5 = 0.515. It tends to strength near 0 and to 1 near 0.06.
     */
    public static float opaqueThreshold(RenderType layer, float strength) {
        // Any of these returns 0: no patched program with a threshold uniform in the last frame,
        // strength outside (0.0001, 0.06), alpha queueing unavailable or being replayed, or a
        // layer other than solid or cutout.
        if (!nativePassAvailable || strength <= 0.0001f || strength >= REVEAL_TRANSITION
                || !IrisCloakCompat.canQueueAlpha() || IrisCloakCompat.isReplayingAlpha()
                || !isModelLayer(layer)) {
            return 0.0f;
        }
        float t = strength / REVEAL_TRANSITION;
        float translucentShare = t * t * (3.0f - 2.0f * t);
        return strength + (1.0f - strength) * translucentShare;
    }

    /** Wraps the shader pack's main() with Aero's opaque-threshold discard, cutout and opacity fade. */
    public static String patchFragment(String source, int mainStart, int mainEnd) {
        // Profiles are tried in enum order and the first whose markers all appear wins, so a
        // source matching several is patched for the earliest one.
        for (Profile profile : Profile.values()) {
            if (!profile.matches(source)) {
                continue;
            }
            // The replacement text supplies its own opening brace, so [mainStart, mainEnd) must
            // span the pack's main header up to and including its brace. The threshold discard
            // runs before the pack code, and the fade runs only while the profile uniform is
            // positive.
            return source.substring(0, mainStart)
                    + "void aeroCloakPackMain() {"
                    + source.substring(mainEnd)
                    + "\nuniform float " + profile.uniform
                    + ";\nuniform float " + CUTOUT
                    + ";\nuniform float " + OPAQUE_THRESHOLD
                    + ";\nvoid main() {\n"
                    + "    if (" + OPAQUE_THRESHOLD + " > 0.0 && " + FRAGMENT_NOISE
                    + " >= " + OPAQUE_THRESHOLD + ") discard;\n"
                    + "    aeroCloakPackMain();\n"
                    + "    if (" + profile.uniform + " > 0.0) {\n"
                    + "        float aeroOpacity = 1.0 - " + profile.uniform + ";\n"
                    + profile.fade + "\n"
                    + "    }\n"
                    + "}\n";
        }
        // An unrecognised source is returned unchanged, so findProgram later finds no Aero uniform
        // and render skips this shader.
        return source;
    }

    /**
     * Runs with the caller's shader already bound and draws ship layers from the queue. Layers it
     * handles are removed from the list, so the caller's own drawing only sees the rest.
     */
    static void render(ShaderInstance shader, List<DeferredSubLevelAlphaRender> queue) {
        Program program = PROGRAMS.computeIfAbsent(shader, IrisNativeAlphaTerrain::findProgram);
        // Bails out when no profile is known, when this shader is not the bound program, when the
        // main render target is bound rather than the pack's buffers, or when the blend state does
        // not match the profile.
        if (program.profile == null || GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM) != shader.getId()
                || GL11C.glGetInteger(GL30C.GL_FRAMEBUFFER_BINDING)
                        == Minecraft.getInstance().getMainRenderTarget().frameBufferId
                || !program.profile.hasCompatibleBlend()) {
            return;
        }
        // Recorded before the empty checks, so the pass counts as available for the next frame
        // even when nothing is queued now.
        nativePassSeen = program.opaqueThresholdLocation >= 0;
        if (queue.isEmpty() && !IrisSurfaceAlphaBuffers.hasDraws()) {
            return;
        }

        // Only solid or cutout layers of ships whose alpha mode uses a surface depth prepass are
        // drawn here; other entries stay in the queue.
        List<DeferredSubLevelAlphaRender> nativeLayers = new ArrayList<>();
        for (DeferredSubLevelAlphaRender deferred : queue) {
            ClientSubLevel ship = deferred.renderData().getSubLevel();
            if (isModelLayer(deferred.renderType())
                    && CloakingClient.getWorldAlphaRenderMode(ship).usesSurfaceDepthPrepass()) {
                nativeLayers.add(deferred);
            }
        }
        if (nativeLayers.isEmpty() && !IrisSurfaceAlphaBuffers.hasDraws()) {
            return;
        }

        // Saved per draw buffer as 4-bit RGBA masks, so every output can be switched off and later
        // restored exactly.
        int[] previousMasks = colorMasks(program.profile.outputCount);
        boolean depthWrite = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK);
        int refractionOutput = program.profile.refractionOutput;
        // Blending on the refraction output is remembered so the finally block can turn it back
        // on.
        boolean refractionBlended = refractionOutput >= 0 && GL30C.glIsEnabledi(GL11C.GL_BLEND, refractionOutput);
        drawing = true;
        try {
            // The first pass writes depth only, with all colour outputs masked. The colour pass
            // that follows, with depth writes off, then tests against these surfaces.
            setColorMasks(previousMasks, 0);
            RenderSystem.depthMask(true);
            draw(shader, program, nativeLayers);

            // The colour pass enables the profile's colour outputs plus the refraction output. For
            // SOLAS, 3 | 1 << 2 = 7, so outputs 0 to 2 are enabled.
            int outputs = program.profile.colorOutputs;
            if (refractionOutput >= 0) {
                // With blending off on the refraction output, the value written there by the fade
                // snippet replaces what the buffer held.
                if (refractionBlended) {
                    GL30C.glDisablei(GL11C.GL_BLEND, refractionOutput);
                }
                outputs |= 1 << refractionOutput;
            }
            setColorMasks(previousMasks, outputs);
            RenderSystem.depthMask(false);
            draw(shader, program, nativeLayers);
            queue.removeAll(nativeLayers);
            // Model meshes are drawn with the colour masks of the second pass still in place.
            drawModels(shader, program);
        } finally {
            // Zeroing the uniforms stops later draws that share this program from being faded, cut
            // out or dithered.
            GL20C.glUniform1f(program.location, 0.0f);
            GL20C.glUniform1f(program.cutoutLocation, 0.0f);
            GL20C.glUniform1f(program.opaqueThresholdLocation, 0.0f);
            if (refractionBlended) {
                GL30C.glEnablei(GL11C.GL_BLEND, refractionOutput);
            }
            RenderSystem.depthMask(depthWrite);
            // An all-ones mask restores every saved output mask.
            setColorMasks(previousMasks, -1);
            drawing = false;
        }
    }

    /**
     * Draws queued captured meshes through the pack program. It needs an attachment model-view
     * matrix and a model-view uniform, and does nothing when no draws are queued.
     */
    private static void drawModels(ShaderInstance shader, Program program) {
        Matrix4f modelView = IrisCloakCompat.attachmentModelView();
        if (modelView == null || shader.MODEL_VIEW_MATRIX == null || !IrisSurfaceAlphaBuffers.hasDraws()) {
            return;
        }
        // Captured meshes are in a different space from chunk geometry, so the model-view matrix
        // is replaced and the chunk offset is zeroed.
        shader.MODEL_VIEW_MATRIX.set(modelView);
        shader.MODEL_VIEW_MATRIX.upload();
        SableIrisCompat.refreshModelMatrices(shader);
        if (shader.CHUNK_OFFSET != null) {
            shader.CHUNK_OFFSET.set(0.0f, 0.0f, 0.0f);
            shader.CHUNK_OFFSET.upload();
        }
        VanillaSubLevelRenderDispatcher.setupDynamicEffects(shader, false, true);
        // Unlike the terrain colour pass, model meshes write depth.
        RenderSystem.depthMask(true);
        // A pack without the dither uniform gets -1 here, and renderNative then only hands over
        // undithered entries.
        int ditherLocation = GL20C.glGetUniformLocation(shader.getId(), "AeroCloakStrength");
        try {
            IrisSurfaceAlphaBuffers.renderNative(ditherLocation >= 0, (mesh, layer, opacity, dither, threshold) -> {
                // Opacity becomes strength as 1 - opacity, kept slightly above zero. This keeps
                // the fade block, and its cutout discard, running even for fully opaque meshes.
                setOpacity(program, layer, Math.max(0.00001f, 1.0f - opacity), threshold);
                if (ditherLocation >= 0) {
                    GL20C.glUniform1f(ditherLocation, dither);
                }
                BufferUploader.draw(mesh);
            });
        } finally {
            // Cleared afterwards so later draws with this shader are not dithered.
            if (ditherLocation >= 0) {
                GL20C.glUniform1f(ditherLocation, 0.0f);
            }
        }
    }

    /**
     * Translucent and other layers are not handled by the native pass.
     */
    public static boolean isModelLayer(RenderType layer) {
        return layer == RenderType.solid() || layer == RenderType.cutout() || layer == RenderType.cutoutMipped();
    }

    /**
     * Each layer is drawn with the viewer's current cloak strength for its ship, so opacity and
     * the dither threshold are recomputed on both passes.
     */
    private static void draw(ShaderInstance shader, Program program, List<DeferredSubLevelAlphaRender> layers) {
        for (DeferredSubLevelAlphaRender deferred : layers) {
            VanillaChunkedSubLevelRenderData data = deferred.renderData();
            RenderType layer = deferred.renderType();
            float strength = CloakingClient.getViewerCloakStrength(data.getSubLevel());
            setOpacity(program, layer, strength, opaqueThreshold(layer, strength));
            data.renderChunkedSubLevel(
                    layer,
                    shader,
                    deferred.modelView(),
                    deferred.cameraX(),
                    deferred.cameraY(),
                    deferred.cameraZ()
            );
        }
    }

    /**
     * With a threshold, the fade is scaled up for the pixels that survive the dither. For strength
     * 0.03 and threshold 0.515 the uniform is about 0.058. Solid layers only discard alpha at or
     * below 0; cutout layers discard at 0.1.
     */
    private static void setOpacity(Program program, RenderType layer, float strength, float threshold) {
        GL20C.glUniform1f(program.location, threshold == 0.0f ? strength : Math.min(1.0f, strength / threshold));
        GL20C.glUniform1f(program.cutoutLocation, layer == RenderType.solid() ? 0.0f : 0.1f);
        GL20C.glUniform1f(program.opaqueThresholdLocation, threshold);
    }

    /**
     * Picks the first profile whose uniform exists in the linked program. The cutout and threshold
     * locations may still be -1, and GL ignores uniform writes to location -1.
     */
    private static Program findProgram(ShaderInstance shader) {
        for (Profile profile : Profile.values()) {
            int location = GL20C.glGetUniformLocation(shader.getId(), profile.uniform);
            if (location >= 0) {
                return new Program(
                        profile,
                        location,
                        GL20C.glGetUniformLocation(shader.getId(), CUTOUT),
                        GL20C.glGetUniformLocation(shader.getId(), OPAQUE_THRESHOLD)
                );
            }
        }
        // A null profile marks a shader that render must skip.
        return new Program(null, -1, -1, -1);
    }

    /**
     * Reads each output's colour write mask into bits 0 to 3 as RGBA. Red, green and blue on with
     * alpha off gives 7.
     */
    private static int[] colorMasks(int outputs) {
        int[] masks = new int[outputs];
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer channels = stack.malloc(4);
            for (int output = 0; output < outputs; output++) {
                GL30C.glGetBooleani_v(GL11C.GL_COLOR_WRITEMASK, output, channels);
                for (int channel = 0; channel < 4; channel++) {
                    if (channels.get(channel) != 0) {
                        masks[output] |= 1 << channel;
                    }
                }
            }
        }
        return masks;
    }

    /**
     * Outputs whose bit is set in enabledOutputs get their saved mask back; all others are fully
     * masked.
     */
    private static void setColorMasks(int[] masks, int enabledOutputs) {
        for (int output = 0; output < masks.length; output++) {
            int mask = (enabledOutputs & (1 << output)) != 0 ? masks[output] : 0;
            GL30C.glColorMaski(output, (mask & 1) != 0, (mask & 2) != 0, (mask & 4) != 0, (mask & 8) != 0);
        }
    }

    private record Program(Profile profile, int location, int cutoutLocation, int opaqueThresholdLocation) {}

    /**
     * Each constant holds the opacity uniform name, the number of draw buffers checked, a bitmask
     * of colour outputs for the second pass, the refraction output index or -1, the expected
     * source blend factor and the GLSL fade snippet.
     */
    private enum Profile {
        COMPLEMENTARY("AeroCloakComplementary", 5, 1, -1, GL11C.GL_SRC_ALPHA,
                "    if (iris_FragData0.a <= " + CUTOUT + ") discard;\n"
                        + "    iris_FragData0.a *= aeroOpacity;\n"),
        SOLAS("AeroCloakSolas", 3, 3, 2, GL11C.GL_SRC_ALPHA,
                "    if (iris_FragData0.a <= " + CUTOUT + ") discard;\n"
                        + "    iris_FragData0.a *= aeroOpacity;\n"
                        + "    iris_FragData1.a *= aeroOpacity;\n"
                        + "    iris_FragData2 = vec4(0.0, 0.0, 0.4, 1.0);\n"),
        /**
         * Uses a ONE source factor, so the snippet scales the whole colour, alpha included, rather
         * than alpha alone.
         */
        PHOTON("AeroCloakPhoton", 2, 2, -1, GL11C.GL_ONE,
                "    if (fragment_color.a <= " + CUTOUT + ") discard;\n"
                        + "    fragment_color *= aeroOpacity;\n");

        private final String uniform;
        private final int outputCount;
        private final int colorOutputs;
        private final int refractionOutput;
        private final int sourceBlend;
        private final String fade;

        Profile(String uniform, int outputCount, int colorOutputs, int refractionOutput, int sourceBlend, String fade) {
            this.uniform = uniform;
            this.outputCount = outputCount;
            this.colorOutputs = colorOutputs;
            this.refractionOutput = refractionOutput;
            this.sourceBlend = sourceBlend;
            this.fade = fade;
        }

        /**
         * Recognises a pack by identifiers that must all appear in the fragment source.
         */
        boolean matches(String source) {
            return switch (this) {
                case COMPLEMENTARY -> source.contains("translucentMult")
                        && source.contains("skyLightFactor")
                        && source.contains("iris_FragData0")
                        && source.contains("iris_FragData1");
                case SOLAS -> source.contains("cloudBlendOpacity")
                        && source.contains("vec2 refraction")
                        && source.contains("iris_FragData0")
                        && source.contains("iris_FragData1")
                        && source.contains("iris_FragData2");
                case PHOTON -> source.contains("out vec4 fragment_color")
                        && source.contains("out vec4 refraction_data")
                        && source.contains("water_absorption_approx")
                        && source.contains("purkinje_shift");
            };
        }

        /**
         * Every output in colorOutputs must have a draw buffer bound and blending enabled, with
         * this profile's source factor and ONE_MINUS_SRC_ALPHA as destination. Outputs outside the
         * mask are not checked.
         */
        boolean hasCompatibleBlend() {
            for (int output = 0; output < outputCount; output++) {
                if ((colorOutputs & (1 << output)) != 0
                        && (GL11C.glGetInteger(GL30C.GL_DRAW_BUFFER0 + output) == GL11C.GL_NONE
                        || !GL30C.glIsEnabledi(GL11C.GL_BLEND, output)
                        || GL30C.glGetIntegeri(GL30C.GL_BLEND_SRC_RGB, output) != sourceBlend
                        || GL30C.glGetIntegeri(GL30C.GL_BLEND_DST_RGB, output) != GL11C.GL_ONE_MINUS_SRC_ALPHA)) {
                    return false;
                }
            }
            return true;
        }
    }
}
