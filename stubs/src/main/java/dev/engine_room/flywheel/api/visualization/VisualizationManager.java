/*
 * Flywheel's other manager members are absent.
 */
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.backend.RenderContext;

/** Stand-in for Flywheel's visualization manager. */
public interface VisualizationManager {
    RenderDispatcher renderDispatcher();

    interface RenderDispatcher {
        void afterEntities(RenderContext ctx);
    }
}
