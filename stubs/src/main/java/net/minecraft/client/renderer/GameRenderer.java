/*
 * No constructor arguments, unlike Minecraft's GameRenderer.
 */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Stand-in for Minecraft's game renderer. */
public class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();
    private final Camera mainCamera = new Camera();

    public LightTexture lightTexture() { return lightTexture; }
    public Camera getMainCamera() { return mainCamera; }
}
