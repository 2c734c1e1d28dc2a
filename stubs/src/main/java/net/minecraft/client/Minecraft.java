package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * Stand-in for the game client: a hidden GLFW window gives the real GL context, then the shaders
 * are registered with the mods, as the first resource load does.
 */
public class Minecraft {
    private static Minecraft instance;

    public final GameRenderer gameRenderer = new GameRenderer();
    public ClientLevel level = new ClientLevel();
    public HitResult hitResult;
    private final RenderTarget mainRenderTarget;

    private Minecraft() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start; is DISPLAY set?");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(64, 64, "stand-in", 0, 0);
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        mainRenderTarget = new RenderTarget(64, 64);
        mainRenderTarget.bindWrite(true);
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
            ModLoader.postEvent(new RegisterShadersEvent(ResourceProvider.CLASSPATH));
        }
        return instance;
    }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /** One client tick: game time, the level's block entities, then the tick event. */
    public void tick() {
        level.setGameTime(level.getGameTime() + 1);
        level.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
