package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL30C;

/** Stand-in for Minecraft's GPU vertex buffer: uploads to a real buffer object; draws are recorded. */
public class VertexBuffer implements AutoCloseable {
    public enum Usage { STATIC, DYNAMIC }

    private final int arrayObject = GL30C.glGenVertexArrays();
    private final int bufferObject = GL15C.glGenBuffers();
    private MeshData.DrawState state;
    private ByteBuffer vertices;

    public VertexBuffer(Usage usage) {}

    public void bind() { GL30C.glBindVertexArray(arrayObject); }

    public static void unbind() { GL30C.glBindVertexArray(0); }

    public void upload(MeshData mesh) {
        ByteBuffer source = mesh.vertexBuffer();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, bufferObject);
        // The usage argument is ignored and data always goes up as GL_DYNAMIC_DRAW, unlike
        // Minecraft, which picks static or dynamic draw from it.
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, source, GL15C.GL_DYNAMIC_DRAW);
        vertices = ByteBuffer.allocateDirect(source.remaining()).order(ByteOrder.nativeOrder()).put(source.duplicate()).flip();
        state = mesh.drawState();
        mesh.close();
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (shader.MODEL_VIEW_MATRIX != null) shader.MODEL_VIEW_MATRIX.set(modelView);
        if (shader.PROJECTION_MATRIX != null) shader.PROJECTION_MATRIX.set(projection);
        shader.apply();
        BufferUploader.record(state, vertices);
    }

    @Override
    public void close() {
        GL15C.glDeleteBuffers(bufferObject);
        GL30C.glDeleteVertexArrays(arrayObject);
    }
}
