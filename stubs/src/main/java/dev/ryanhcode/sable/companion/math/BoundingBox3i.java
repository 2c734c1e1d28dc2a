package dev.ryanhcode.sable.companion.math;

/** Stand-in for Sable's integer bounding box; EMPTY has its minimum above its maximum. */
public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);
}
