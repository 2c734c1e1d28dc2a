package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL14C;

/** Stand-in for Minecraft's RenderSystem: shader state in fields, GL state set on the real context. */
public final class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final float[] fogColor = {0, 0, 0, 0};
    private static final int[] shaderTextures = new int[12];
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static ShaderInstance shader;
    private static float fogStart;
    private static float fogEnd = 1.0f;
    private static FogShape fogShape = FogShape.SPHERE;

    private RenderSystem() {}

    public static float[] getShaderColor() { return shaderColor; }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    /**
     * These state calls go straight to GL, with no render-thread check and no GlStateManager cache
     * of the last value, unlike Minecraft's RenderSystem.
     */
    public static void enableBlend() { GL11C.glEnable(GL11C.GL_BLEND); }
    public static void disableBlend() { GL11C.glDisable(GL11C.GL_BLEND); }
    public static void defaultBlendFunc() {
        blendFuncSeparate(GL11C.GL_SRC_ALPHA, GL11C.GL_ONE_MINUS_SRC_ALPHA, GL11C.GL_ONE, GL11C.GL_ONE_MINUS_SRC_ALPHA);
    }
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GL14C.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }
    public static void enableDepthTest() { GL11C.glEnable(GL11C.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11C.glDisable(GL11C.GL_DEPTH_TEST); }
    public static void depthFunc(int function) { GL11C.glDepthFunc(function); }
    public static void depthMask(boolean write) { GL11C.glDepthMask(write); }
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) { GL11C.glColorMask(r, g, b, a); }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    public static void applyModelViewMatrix() { modelViewMatrix = new Matrix4f(modelViewStack); }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(projection);
        vertexSorting = sorting;
    }
    public static VertexSorting getVertexSorting() { return vertexSorting; }

    public static ShaderInstance getShader() { return shader; }
    /**
     * The supplier runs at once; Minecraft's RenderSystem records the call for later when it is
     * made off the render thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }
    public static void setShaderTexture(int unit, int texture) { shaderTextures[unit] = texture; }

    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogStart(float start) { fogStart = start; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float[] getShaderFogColor() { return fogColor; }
    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r; fogColor[1] = g; fogColor[2] = b; fogColor[3] = a;
    }
    public static FogShape getShaderFogShape() { return fogShape; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
}
