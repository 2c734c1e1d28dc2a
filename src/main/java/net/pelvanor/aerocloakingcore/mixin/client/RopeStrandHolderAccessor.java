/*
 * Exposes the private attachedRopeID field of RopeStrandHolderBehavior through a generated getter,
 * so client code can read a holder's attached rope.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the rope holder's attached rope UUID.
 */
@Mixin(value = RopeStrandHolderBehavior.class, remap = false)
public interface RopeStrandHolderAccessor {
    @Accessor("attachedRopeID")
    UUID aerocloakingcore$attachedRopeId();
}
