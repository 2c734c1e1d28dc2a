package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3dc;

/** Stand-in for Sable's read-only double bounding box. */
public interface BoundingBox3dc {
    double minX();
    double minY();
    double minZ();
    double maxX();
    double maxY();
    double maxZ();

    default boolean contains(Vector3dc point) {
        return point.x() >= minX() && point.x() <= maxX() && point.y() >= minY() && point.y() <= maxY()
                && point.z() >= minZ() && point.z() <= maxZ();
    }

    default boolean intersects(BoundingBox3dc other) {
        return minX() <= other.maxX() && maxX() >= other.minX() && minY() <= other.maxY() && maxY() >= other.minY()
                && minZ() <= other.maxZ() && maxZ() >= other.minZ();
    }
}
