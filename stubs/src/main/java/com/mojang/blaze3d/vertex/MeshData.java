package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for Minecraft's built mesh: vertex bytes, optional sorted quad indices and the draw state. */
public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder.Result vertexBuffer;
    private ByteBufferBuilder.Result indexBuffer;
    private final DrawState drawState;

    public MeshData(ByteBufferBuilder.Result vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() { return vertexBuffer.byteBuffer(); }
    public ByteBuffer indexBuffer() { return indexBuffer == null ? null : indexBuffer.byteBuffer(); }
    public DrawState drawState() { return drawState; }

    /** Writes six indices a quad into the builder, in the order the sorting gives. */
    public void sortQuads(ByteBufferBuilder builder, VertexSorting sorting) {
        // Quads are read whatever the draw mode here; Minecraft's MeshData returns null without
        // sorting unless the mode is QUADS.
        ByteBuffer vertices = vertexBuffer();
        int stride = drawState.format().getVertexSize();
        Vector3f[] centroids = new Vector3f[drawState.vertexCount() / 4];
        for (int quad = 0; quad < centroids.length; quad++) {
            Vector3f sum = new Vector3f();
            for (int corner = 0; corner < 4; corner++) {
                int at = (quad * 4 + corner) * stride;
                sum.add(vertices.getFloat(at), vertices.getFloat(at + 4), vertices.getFloat(at + 8));
            }
            centroids[quad] = sum.div(4.0F);
        }
        int[] order = sorting.sort(centroids);
        // Indices are always 4-byte ints here, while Minecraft's DrawState carries an index type
        // that can be 2 bytes.
        long address = builder.reserve(order.length * 24);
        for (int i = 0; i < order.length; i++) {
            int base = order[i] * 4;
            int[] quad = {base, base + 1, base + 2, base + 2, base + 3, base};
            for (int k = 0; k < 6; k++) MemoryUtil.memPutInt(address + (i * 6L + k) * 4, quad[k]);
        }
        indexBuffer = builder.build();
    }

    @Override
    public void close() {
        vertexBuffer.close();
        if (indexBuffer != null) indexBuffer.close();
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {}
}
