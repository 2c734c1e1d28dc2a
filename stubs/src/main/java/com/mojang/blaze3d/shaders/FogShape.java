package com.mojang.blaze3d.shaders;

/** Stand-in for Minecraft's fog shape. */
public enum FogShape { SPHERE, CYLINDER }
