package dev.ryanhcode.sable.companion.math;

/** Stand-in for Sable's read-only integer bounding box (inclusive block coordinates). */
public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();
}
