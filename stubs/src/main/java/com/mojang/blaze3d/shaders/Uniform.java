package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20C;

/** Stand-in for Minecraft's shader uniform: keeps its floats and uploads them to the bound program. */
public class Uniform {
    private final int location;
    private float[] values = new float[0];

    public Uniform(int location) { this.location = location; }

    public void set(float x) { values = new float[]{x}; }
    public void set(float x, float y, float z) { values = new float[]{x, y, z}; }
    public void set(float x, float y, float z, float w) { values = new float[]{x, y, z, w}; }
    public void set(Matrix4f matrix) { values = matrix.get(new float[16]); }

    /**
     * The GL call is chosen from how many floats were last set, whereas Minecraft's Uniform uses
     * its declared type.
     */
    public void upload() {
        switch (values.length) {
            case 1 -> GL20C.glUniform1f(location, values[0]);
            case 3 -> GL20C.glUniform3f(location, values[0], values[1], values[2]);
            case 4 -> GL20C.glUniform4f(location, values[0], values[1], values[2], values[3]);
            case 16 -> GL20C.glUniformMatrix4fv(location, false, values);
            default -> { }
        }
    }
}
