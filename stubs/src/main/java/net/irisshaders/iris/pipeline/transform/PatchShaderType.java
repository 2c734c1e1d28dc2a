// Stand-in for Iris's shader stage keys of a patched program.
package net.irisshaders.iris.pipeline.transform;

public enum PatchShaderType { VERTEX, GEOMETRY, TESS_CONTROL, TESS_EVAL, FRAGMENT, COMPUTE }
