/*
 * A Mixin target selector, under the id "aerocloakingcore:sabledebugbounds", that matches a method
 * only if its name ends in "$renderLevel" and it has a visible MixinMerged annotation whose mixin
 * value is the Sable debug LevelRendererMixin. It ignores its input string and context and takes
 * no configuration. It allows zero matches and at most one.
 */
package net.pelvanor.aerocloakingcore.client.mixin;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ISelectorContext;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelectorDynamic;
import org.spongepowered.asm.mixin.injection.selectors.MatchResult;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

/**
 * Selects only Sable's merged debug-bounds render method.
 */
@ITargetSelectorDynamic.SelectorId(namespace = "aerocloakingcore", value = "sabledebugbounds")
public final class SableDebugBoundsSelector implements ITargetSelectorDynamic {
    private static final String SABLE_DEBUG_MIXIN =
            "dev.ryanhcode.sable.mixin.debug_render.LevelRendererMixin";

    public static SableDebugBoundsSelector parse(String input, ISelectorContext context) {
        return new SableDebugBoundsSelector();
    }

    @Override
    public <T> MatchResult match(ElementNode<T> node) {
        MethodNode method = node.getMethod();
        if (method == null || !method.name.endsWith("$renderLevel")) {
            return MatchResult.NONE;
        }
        AnnotationNode merged = Annotations.getVisible(method, MixinMerged.class);
        // The name check alone can match several renderLevel handlers, so the merged-from mixin
        // decides.
        if (merged == null
                || !SABLE_DEBUG_MIXIN.equals(Annotations.getValue(merged, "mixin"))) {
            return MatchResult.NONE;
        }
        return MatchResult.EXACT_MATCH;
    }

    @Override
    public int getMinMatchCount() {
        // Zero lets the selector find nothing without that being an error, for example when the
        // Sable mixin was not applied.
        return 0;
    }

    @Override
    public int getMaxMatchCount() {
        return 1;
    }

    @Override
    public ITargetSelector next() {
        // Null ends the selector chain.
        return null;
    }

    @Override
    public ITargetSelector attach(ISelectorContext context) {
        // Returns itself, since there is no state to bind to the context.
        return this;
    }

    @Override
    public ITargetSelector configure(ITargetSelector.Configure request, String... args) {
        return this;
    }

    @Override
    public ITargetSelector validate() {
        return this;
    }
}
