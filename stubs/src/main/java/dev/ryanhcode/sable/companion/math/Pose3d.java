package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Stand-in for Sable's pose: plot space to world space by rotation point, scale, orientation and position. */
public class Pose3d {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();
    private final Vector3d scale = new Vector3d(1.0);

    public Vector3d position() { return position; }
    public Quaterniond orientation() { return orientation; }
    public Vector3d rotationPoint() { return rotationPoint; }
    public Vector3d scale() { return scale; }

    public Vector3d transformPosition(Vector3d point) {
        orientation.transform(point.sub(rotationPoint).mul(scale));
        return point.add(position);
    }

    public Vector3d transformPositionInverse(Vector3d point) {
        orientation.transformInverse(point.sub(position));
        return point.div(scale).add(rotationPoint);
    }
}
