package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL20C;

/** Stand-in for Minecraft's core shader: a real GL program compiled from its JSON, vertex and fragment files. */
public class ShaderInstance implements AutoCloseable {
    public final Uniform MODEL_VIEW_MATRIX;
    public final Uniform PROJECTION_MATRIX;
    public final Uniform COLOR_MODULATOR;
    public final Uniform CHUNK_OFFSET;
    private final int programId;

    /**
     * The format is ignored, so the GL linker places the attributes, where Minecraft binds them to
     * the format's element names.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this(provider, location, read(provider, location.getNamespace(), location.getPath() + ".json"));
    }

    private ShaderInstance(ResourceProvider provider, ResourceLocation location, String json) throws IOException {
        this(read(provider, location.getNamespace(), stage(json, "vertex") + ".vsh"),
                read(provider, location.getNamespace(), stage(json, "fragment") + ".fsh"));
    }

    public ShaderInstance(String vertexSource, String fragmentSource) {
        programId = GL20C.glCreateProgram();
        GL20C.glAttachShader(programId, compile(GL20C.GL_VERTEX_SHADER, vertexSource));
        GL20C.glAttachShader(programId, compile(GL20C.GL_FRAGMENT_SHADER, fragmentSource));
        GL20C.glLinkProgram(programId);
        if (GL20C.glGetProgrami(programId, GL20C.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException(GL20C.glGetProgramInfoLog(programId));
        }
        MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        PROJECTION_MATRIX = getUniform("ProjMat");
        COLOR_MODULATOR = getUniform("ColorModulator");
        CHUNK_OFFSET = getUniform("ChunkOffset");
    }

    /**
     * Only the path is kept, so the stage file comes from the shader's own namespace, not one
     * named in the stage.
     */
    private static String stage(String json, String key) {
        String name = new JsonParser().parse(json).getAsJsonObject().get(key).getAsString();
        return ResourceLocation.parse(name).getPath();
    }

    private static String read(ResourceProvider provider, String namespace, String file) throws IOException {
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(namespace, "shaders/core/" + file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int compile(int type, String source) {
        int shader = GL20C.glCreateShader(type);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException(GL20C.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public int getId() { return programId; }

    /** Null when the program has no such uniform, as in the game. */
    public Uniform getUniform(String name) {
        int location = GL20C.glGetUniformLocation(programId, name);
        return location < 0 ? null : new Uniform(location);
    }

    /** Binds the program, its samplers, the colour modulator and the fog (GL skips uniforms it lacks). */
    public void apply() {
        GL20C.glUseProgram(programId);
        GL20C.glUniform1f(GL20C.glGetUniformLocation(programId, "FogStart"), RenderSystem.getShaderFogStart());
        GL20C.glUniform1f(GL20C.glGetUniformLocation(programId, "FogEnd"), RenderSystem.getShaderFogEnd());
        GL20C.glUniform4fv(GL20C.glGetUniformLocation(programId, "FogColor"), RenderSystem.getShaderFogColor());
        GL20C.glUniform1i(GL20C.glGetUniformLocation(programId, "FogShape"), RenderSystem.getShaderFogShape().ordinal());
        // Samplers 0 to 2 get a unit but no texture is bound, where Minecraft binds each sampler's
        // texture from RenderSystem.
        for (int unit = 0; unit < 3; unit++) {
            int sampler = GL20C.glGetUniformLocation(programId, "Sampler" + unit);
            if (sampler >= 0) GL20C.glUniform1i(sampler, unit);
        }
        float[] color = RenderSystem.getShaderColor();
        if (COLOR_MODULATOR != null) COLOR_MODULATOR.set(color[0], color[1], color[2], color[3]);
        // CHUNK_OFFSET and other uniforms are not uploaded, where Minecraft uploads all of a
        // program's uniforms in apply.
        for (Uniform uniform : new Uniform[]{MODEL_VIEW_MATRIX, PROJECTION_MATRIX, COLOR_MODULATOR}) {
            if (uniform != null) uniform.upload();
        }
    }

    public void clear() { GL20C.glUseProgram(0); }

    @Override
    public void close() { GL20C.glDeleteProgram(programId); }
}
