/*
 * Hooks the shader sources Iris returns for its vanilla transform and rewrites the fragment stage.
 * IrisNativeAlphaTerrain patches the fragment first, then an AeroCloakStrength uniform and a
 * noise-based discard are placed at the top of main. The return value becomes a copy holding the
 * patched fragment, and IrisCloakCompat is notified.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.client.IrisNativeAlphaTerrain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a cloak dither discard to the fragment shader produced by Iris'
 * vanilla transform.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.transform.TransformPatcher", remap = false)
public abstract class IrisTransformPatcherMixin {
    /**
     * Matches the opening of main up to its brace, with or without a void parameter, for example
     * "void main() {" or "void main(void){".
     */
    @Unique private static final Pattern aerocloakingcore$main = Pattern.compile(
            "\\bvoid\\s+main\\s*\\(\\s*(?:void\\s*)?\\)\\s*\\{");

    /**
     * With require = 0 a missing target does not fail loading.
     */
    @Inject(method = "patchVanilla", at = @At("RETURN"), cancellable = true, require = 0)
    private static void aerocloakingcore$addCloakDiscard(
            CallbackInfoReturnable<Map<?, String>> callback) {
        Map<?, String> sources = callback.getReturnValue();
        if (sources == null) return;
        for (Map.Entry<?, String> entry : sources.entrySet()) {
            String source = entry.getValue();
            // Stages are matched by enum constant name, so no Iris type is referenced.
            if (!(entry.getKey() instanceof Enum<?> stage)
                    || !stage.name().equals("FRAGMENT") || source == null) continue;

            // IrisNativeAlphaTerrain patches the fragment first; the dither
            // discard is then inserted at the start of main.
            Matcher main = aerocloakingcore$main.matcher(source);
            // Returns rather than continues, so a fragment without main, or one already holding
            // the uniform, ends the whole patch and stops a second patching.
            if (!main.find() || source.contains("AeroCloakStrength")) return;
            source = IrisNativeAlphaTerrain.patchFragment(source, main.start(), main.end());
            // Matched again because patchFragment changed the text, so the old offsets no longer
            // hold.
            main = aerocloakingcore$main.matcher(source);
            if (!main.find()) return;
            Map<Object, String> patched = new HashMap<>(sources);
            // Fragments whose noise value is below the strength are discarded, so a higher
            // strength drops more of them, and 0 skips the test.
            patched.put(entry.getKey(), source.substring(0, main.start())
                    + "\nuniform float AeroCloakStrength;\n"
                    + source.substring(main.start(), main.end())
                    + "if (AeroCloakStrength > 0.0 && %s < AeroCloakStrength) {\n"
                    .formatted(IrisNativeAlphaTerrain.FRAGMENT_NOISE)
                    + "    discard;\n"
                    + "}\n"
                    + source.substring(main.end()));
            callback.setReturnValue(patched);
            IrisCloakCompat.onFragmentPatched();
            return;
        }
    }
}
