package com.simibubi.create.foundation.blockEntity.behaviour;

/** Stand-in for Create's block entity behaviour key. */
public class BehaviourType<T extends BlockEntityBehaviour> {
    public BehaviourType(String name) {}
}
