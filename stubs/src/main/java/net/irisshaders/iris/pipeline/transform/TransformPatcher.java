// Stand-in for Iris's shader transformer: patchVanilla returns the stage sources as given.
package net.irisshaders.iris.pipeline.transform;

import java.util.Map;

public class TransformPatcher {
    public static Map<PatchShaderType, String> patchVanilla(String vertex, String fragment) {
        return Map.of(PatchShaderType.VERTEX, vertex, PatchShaderType.FRAGMENT, fragment);
    }
}
