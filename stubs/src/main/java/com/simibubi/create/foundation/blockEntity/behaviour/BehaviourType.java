package com.simibubi.create.foundation.blockEntity.behaviour;

/** Stand-in for Create's block entity behaviour key. */
public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) { this.name = name; }

    public String getName() { return name; }
}
