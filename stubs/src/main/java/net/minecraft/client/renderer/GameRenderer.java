package net.minecraft.client.renderer;

/** Stand-in for Minecraft's game renderer. */
public class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();

    public LightTexture lightTexture() { return lightTexture; }
}
