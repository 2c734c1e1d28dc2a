package dev.engine_room.flywheel.impl.visualization;

import dev.engine_room.flywheel.api.backend.RenderContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.function.Consumer;

/** Stand-in for Flywheel's manager: afterEntities draws all visuals through the engine. */
public class VisualizationManagerImpl implements VisualizationManager {
    private final Consumer<RenderContext> engine;

    public VisualizationManagerImpl(Consumer<RenderContext> engine) { this.engine = engine; }

    @Override
    public RenderDispatcher renderDispatcher() { return this::render; }

    /**
     * Unlike Flywheel, afterEntities only hands the context to the given consumer.
     */
    private void render(RenderContext context) { engine.accept(context); }
}
