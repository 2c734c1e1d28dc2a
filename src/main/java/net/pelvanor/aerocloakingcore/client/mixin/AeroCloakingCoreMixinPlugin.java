/*
 * Mixin config plugin whose only work is in onLoad(): it registers the debug-bounds target
 * selector under the "aerocloakingcore" namespace. Every other hook keeps the defaults: no custom
 * refmap, every mixin applied, no extra mixins and no pre- or post-apply work.
 */
package net.pelvanor.aerocloakingcore.client.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;

/**
 * Registers the Sable debug-bounds selector before any of the mod's mixins is prepared.
 */
public final class AeroCloakingCoreMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        // onLoad runs before any mixin of the config is prepared, so the selector is known when
        // the mixins' target selectors are parsed.
        TargetSelector.register(SableDebugBoundsSelector.class, "aerocloakingcore");
    }

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap named in the mixin config.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Returning true applies every mixin in the config without a filter.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
