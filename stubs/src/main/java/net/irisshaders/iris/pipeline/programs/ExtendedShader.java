package net.irisshaders.iris.pipeline.programs;

/** Stand-in for Iris's shader-pack program: its own apply. */
public class ExtendedShader extends net.minecraft.client.renderer.ShaderInstance {
    public ExtendedShader(String vertex, String fragment) { super(vertex, fragment); }

    @Override public void apply() { org.lwjgl.opengl.GL20C.glUseProgram(getId()); }
}
