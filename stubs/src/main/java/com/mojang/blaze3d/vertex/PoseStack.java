/*
 * Only translate, pushPose, popPose and last exist in this stub.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for Minecraft's pose stack. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose()), new Matrix3f(last().normal())));
    }

    public void popPose() { poses.removeLast(); }

    public Pose last() { return poses.getLast(); }

    /**
     * Pose is a record here, so two poses are equal by value; Minecraft's Pose is a plain class
     * compared by identity.
     */
    public record Pose(Matrix4f pose, Matrix3f normal) {}
}
