package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

import org.lwjgl.system.MemoryUtil;

/** Stand-in for Minecraft's buffer builder: writes each vertex's elements at the format's offsets. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private long vertex;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
    }

    private long at(Element element) {
        int offset = format.offset(element);
        return vertices == 0 || offset < 0 ? 0 : vertex + offset;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertex = buffer.reserve(format.getVertexSize());
        // Each vertex is zeroed first, so an element never set stays zero. Minecraft's
        // BufferBuilder instead throws for missing elements when the next vertex starts or the
        // buffer is built.
        MemoryUtil.memSet(vertex, 0, format.getVertexSize());
        vertices++;
        long at = at(Element.POSITION);
        MemoryUtil.memPutFloat(at, x);
        MemoryUtil.memPutFloat(at + 4, y);
        MemoryUtil.memPutFloat(at + 8, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        long at = at(Element.COLOR);
        if (at != 0) MemoryUtil.memPutInt(at, red & 0xFF | (green & 0xFF) << 8 | (blue & 0xFF) << 16 | (alpha & 0xFF) << 24);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        long at = at(Element.UV0);
        if (at != 0) {
            MemoryUtil.memPutFloat(at, u);
            MemoryUtil.memPutFloat(at + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) { return putShorts(Element.UV1, u, v); }

    @Override
    public VertexConsumer setUv2(int u, int v) { return putShorts(Element.UV2, u, v); }

    private VertexConsumer putShorts(Element element, int u, int v) {
        long at = at(element);
        if (at != 0) {
            MemoryUtil.memPutShort(at, (short) u);
            MemoryUtil.memPutShort(at + 2, (short) v);
        }
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        long at = at(Element.NORMAL);
        if (at != 0) {
            // No clamp to -1..1 here, unlike Minecraft, which clamps each normal component before
            // scaling by 127.
            MemoryUtil.memPutByte(at, (byte) (x * 127));
            MemoryUtil.memPutByte(at + 1, (byte) (y * 127));
            MemoryUtil.memPutByte(at + 2, (byte) (z * 127));
        }
        return this;
    }

    /** Null when no vertex was written. */
    public MeshData build() {
        if (vertices == 0) return null;
        return new MeshData(buffer.build(), new MeshData.DrawState(format, vertices, mode.indexCount(vertices), mode));
    }
}
