package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's render types: a name, a format and the blend state its draws set. */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, false, false);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, false, false);
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, false, false);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, true, true);
    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, false, true);

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean sortOnUpload;
    private final boolean blended;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, boolean sortOnUpload, boolean blended) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.sortOnUpload = sortOnUpload;
        this.blended = blended;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType lines() { return LINES; }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public boolean sortOnUpload() { return sortOnUpload; }
    /**
     * Here only LINES gives false, where Minecraft gives false for strip and fan modes and true
     * for lines.
     */
    public boolean canConsolidateConsecutiveGeometry() { return mode != VertexFormat.Mode.LINES; }

    /**
     * Sets only a label and blending, where Minecraft's state shards also choose the shader,
     * textures, depth test and more.
     */
    public void setupRenderState() {
        BufferUploader.label = name;
        if (blended) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    public void clearRenderState() {
        if (blended) RenderSystem.disableBlend();
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    @Override
    public String toString() { return name; }
}
