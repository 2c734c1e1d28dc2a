package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL20C;

/**
 * Stand-in for Minecraft's mesh uploader. It does not rasterise: each draw is recorded in DRAWS with
 * the GL and shader state it ran under, which is what the tests look at.
 */
public final class BufferUploader {
    public static final List<Draw> DRAWS = new ArrayList<>();
    /** The layer being drawn, set by RenderType and the sub-level terrain stand-in. */
    public static String label = "";

    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) shader.apply();
        draw(mesh);
    }

    public static void draw(MeshData mesh) {
        record(mesh.drawState(), mesh.vertexBuffer());
        mesh.close();
    }

    public static void record(MeshData.DrawState state, ByteBuffer vertices) {
        ByteBuffer copy = null;
        if (vertices != null) {
            copy = ByteBuffer.allocate(vertices.remaining()).order(ByteOrder.nativeOrder());
            copy.put(vertices.duplicate()).flip();
        }
        int program = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        int dither = program == 0 ? -1 : GL20C.glGetUniformLocation(program, "AeroCloakStrength");
        byte[] mask = new byte[4];
        try (var stack = org.lwjgl.system.MemoryStack.stackPush()) {
            ByteBuffer channels = stack.malloc(4);
            GL11C.glGetBooleanv(GL11C.GL_COLOR_WRITEMASK, channels);
            channels.get(mask);
        }
        DRAWS.add(new Draw(label, program, state, copy, RenderSystem.getShaderColor()[3],
                GL11C.glIsEnabled(GL11C.GL_BLEND), GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA),
                GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK), mask[0] != 0,
                dither < 0 ? -1.0F : GL20C.glGetUniformf(program, dither)));
    }

    /** One recorded draw: its layer, program, vertices and the state that applied. */
    public record Draw(String label, int program, MeshData.DrawState state, ByteBuffer vertices, float shaderAlpha,
                       boolean blend, int blendSrcAlpha, boolean depthWrite, boolean colorWrite, float ditherUniform) {}
}
