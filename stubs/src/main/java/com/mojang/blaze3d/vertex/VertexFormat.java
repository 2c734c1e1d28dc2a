package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's vertex format: an ordered list of elements with their byte offsets. */
public class VertexFormat {
    public enum Element {
        /**
         * NORMAL is 4 bytes here, while Minecraft's normal element is 3 bytes followed by a
         * separate 1-byte padding element.
         */
        POSITION(12), COLOR(4), UV0(8), UV1(4), UV2(4), NORMAL(4);

        final int size;

        Element(int size) { this.size = size; }
    }

    public enum Mode {
        LINES(2, 2), TRIANGLES(3, 3), QUADS(4, 6);

        public final int primitiveLength;
        final int indices;

        Mode(int primitiveLength, int indices) { this.primitiveLength = primitiveLength; this.indices = indices; }

        public int indexCount(int vertices) { return vertices / primitiveLength * indices; }
    }

    private final int[] offsets = new int[Element.values().length];
    private final int vertexSize;

    public VertexFormat(Element... elements) {
        java.util.Arrays.fill(offsets, -1);
        int offset = 0;
        for (Element element : elements) {
            offsets[element.ordinal()] = offset;
            offset += element.size;
        }
        vertexSize = offset;
    }

    public int getVertexSize() { return vertexSize; }
    public int offset(Element element) { return offsets[element.ordinal()]; }
}
