// Stand-in for Iris's world pipeline: the end of level rendering, after the pack's composite passes.
package net.irisshaders.iris.pipeline;

public class IrisRenderingPipeline {
    public void finalizeLevelRendering() {}
}
