// Stand-in for Iris's public API: a test sets whether a pack is in use, its shadow pass, or a failure the queries throw.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    public static boolean shaderPackInUse;
    public static boolean renderingShadowPass;
    public static RuntimeException failure;

    public static IrisApi getInstance() { return new IrisApi(); }

    public boolean isShaderPackInUse() { return answer(shaderPackInUse); }

    public boolean isRenderingShadowPass() { return answer(renderingShadowPass); }

    private static boolean answer(boolean value) {
        if (failure != null) throw failure;
        return value;
    }
}
