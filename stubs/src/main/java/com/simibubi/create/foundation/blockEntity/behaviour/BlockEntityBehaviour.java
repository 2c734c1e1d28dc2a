/*
 * Create's lifecycle hooks are absent here.
 */
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

/** Stand-in for Create's block entity behaviour. */
public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity blockEntity) { this.blockEntity = blockEntity; }

    public abstract BehaviourType<?> getType();
}
