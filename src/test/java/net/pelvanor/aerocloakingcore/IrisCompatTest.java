/*
 * Tests the shader-pack side of cloaking. TransformPatcher must add the cloak uniforms to fragment
 * shaders of three pack profiles, and it must leave the vertex source and other fragments
 * unchanged. IrisCloakCompat must become active only with a patched fragment and a pack in use,
 * and must turn classic ALPHA into DITHER while the config override is on. A throwing Iris query
 * must be logged once and leave the bridge inactive.
 */
package net.pelvanor.aerocloakingcore;

import static net.pelvanor.aerocloakingcore.client.CloakRenderMode.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;
import net.minecraft.client.renderer.ShaderInstance;
import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClientConfig;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.network.CloakingClient;

import org.junit.jupiter.api.Test;

class IrisCompatTest {
    /**
     * Minimal vertex source that patching must return unchanged.
     */
    private static final String VERTEX = "#version 330\nvoid main() { gl_Position = vec4(0.0); }";

    @Test
    void packFragmentsArePatchedForTheirProfileAndCompile() throws Exception {
        Ships.freshLevel();
        // A profile's uniform and the identifiers it recognises.
        for (String[] pack : new String[][]{
                {"Complementary", "out vec4 iris_FragData0, iris_FragData1; uniform float translucentMult, skyLightFactor;"},
                {"Solas", "out vec4 iris_FragData0, iris_FragData1, iris_FragData2; uniform float cloudBlendOpacity; uniform vec2 refraction;"},
                {"Photon", "out vec4 fragment_color; out vec4 refraction_data; uniform float water_absorption_approx, purkinje_shift;"}}) {
            // Compiling the patched fragment through ShaderInstance shows that the injected code
            // is valid GLSL.
            Map<PatchShaderType, String> patched = TransformPatcher.patchVanilla(VERTEX, "#version 330\n" + pack[1] + "\nvoid main() {}");
            assertEquals(VERTEX, patched.get(PatchShaderType.VERTEX));
            ShaderInstance shader = new ShaderInstance(VERTEX, patched.get(PatchShaderType.FRAGMENT));
            // Each profile gets its own AeroCloak-prefixed uniform, plus NativeCutout,
            // OpaqueThreshold and Strength.
            for (String uniform : List.of(pack[0], "NativeCutout", "OpaqueThreshold", "Strength")) {
                assertNotNull(shader.getUniform("AeroCloak" + uniform), uniform);
            }
            shader.close();
        }
        // A fragment that already declares AeroCloakStrength, and one with no main function, both
        // come back unchanged.
        for (String fragment : List.of("uniform float AeroCloakStrength; void main() {}", "void mainImage() {}")) {
            assertEquals(fragment, TransformPatcher.patchVanilla(VERTEX, fragment).get(PatchShaderType.FRAGMENT));
        }
    }

    @Test
    void bridgeNeedsAPatchedFragmentAndAPackThatTurnsClassicAlphaIntoDither() throws Exception {
        Ships.freshLevel();
        ClientSubLevel ship = Ships.ship(110, 0, 1, 1, 1);
        Ships.cloak(ship, ALPHA, 10);
        set("patched", false);
        // With patched forced to false, a pack in use is not enough to make the bridge active.
        IrisApi.shaderPackInUse = true;
        Ships.frame();
        assertFalse(IrisCloakCompat.isActive());
        Ships.shaderPack(true);
        assertTrue(IrisCloakCompat.isActive());
        assertEquals(DITHER, CloakingClient.getWorldAlphaRenderMode(ship));
        // Only classic ALPHA is overridden; SURFACE_ALPHA passes through.
        assertEquals(SURFACE_ALPHA, IrisCloakCompat.applyClassicAlphaOverride(SURFACE_ALPHA));
        AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(false);
        Ships.frame();
        AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.set(true);
        // The override was off for one frame, so the mode stays ALPHA after the setting is
        // restored until another frame reads it.
        assertEquals(ALPHA, CloakingClient.getWorldAlphaRenderMode(ship));

        // A query that throws is warned about once and answers false from then on.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        IrisApi.failure = new IllegalStateException();
        Ships.frame();
        Ships.frame();
        IrisApi.failure = null;
        Ships.frame();
        System.setErr(err);
        assertFalse(IrisCloakCompat.isActive());
        // split yields two parts when the message occurs once, so two failing frames log only one
        // warning. The bridge stays inactive after the failure is cleared.
        assertEquals(2, log.toString().split("Could not query Iris").length);
        set("shaderPackInUse", null);
        Ships.shaderPack(false);
    }

    /**
     * Writes a private static field of IrisCloakCompat; the receiver passed is null because the
     * field is static.
     */
    private static void set(String field, Object value) throws Exception {
        Field declared = IrisCloakCompat.class.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(null, value);
    }
}
