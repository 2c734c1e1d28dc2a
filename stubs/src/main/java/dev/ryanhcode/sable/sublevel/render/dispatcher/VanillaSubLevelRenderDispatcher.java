package dev.ryanhcode.sable.sublevel.render.dispatcher;

import net.minecraft.client.renderer.ShaderInstance;

/** Stand-in for Sable's vanilla sub-level render dispatcher. */
public class VanillaSubLevelRenderDispatcher {
    public static void setupDynamicEffects(ShaderInstance shader, boolean onSubLevel, boolean upload) {
    }
}
