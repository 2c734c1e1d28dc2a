package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

/** Stand-in for Minecraft's light map texture. */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Binds a fixed texture id to unit 2, where Minecraft binds the light map texture it updates.
     */
    public void turnOnLightLayer() { RenderSystem.setShaderTexture(2, 2); }

    public void turnOffLightLayer() { RenderSystem.setShaderTexture(2, 0); }
}
