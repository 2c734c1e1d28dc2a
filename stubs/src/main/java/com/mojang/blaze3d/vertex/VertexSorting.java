package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.stream.IntStream;

import org.joml.Vector3f;

/** Stand-in for Minecraft's quad sorting: orders quad centroids, farthest first. */
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = centroids -> IntStream.range(0, centroids.length).boxed()
            .sorted(Comparator.comparingDouble(i -> -centroids[i].lengthSquared())).mapToInt(Integer::intValue).toArray();

    int[] sort(Vector3f[] centroids);
}
