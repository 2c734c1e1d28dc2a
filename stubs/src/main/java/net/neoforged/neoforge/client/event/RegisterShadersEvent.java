package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's shader registration event, posted on the mod bus. */
public class RegisterShadersEvent extends Event {
    private final ResourceProvider provider;

    public RegisterShadersEvent(ResourceProvider provider) { this.provider = provider; }

    public ResourceProvider getResourceProvider() { return provider; }

    /**
     * Calls onLoaded at once; NeoForge queues it and calls later.
     */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shader); }
}
