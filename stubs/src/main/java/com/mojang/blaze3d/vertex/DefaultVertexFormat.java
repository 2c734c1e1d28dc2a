/*
 * Only four of Minecraft's vertex formats are defined here.
 */
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormat.Element.*;

/** Stand-in for Minecraft's built-in vertex formats. */
public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat(POSITION, COLOR, UV0, UV2, NORMAL);
    public static final VertexFormat NEW_ENTITY = new VertexFormat(POSITION, COLOR, UV0, UV1, UV2, NORMAL);
    public static final VertexFormat PARTICLE = new VertexFormat(POSITION, UV0, COLOR, UV2);
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat(POSITION, COLOR, NORMAL);

    private DefaultVertexFormat() {}
}
