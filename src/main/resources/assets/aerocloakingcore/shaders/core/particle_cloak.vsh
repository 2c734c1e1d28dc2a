#version 150
in vec3 Position;
in vec2 UV0;
in vec4 Color;
in ivec2 UV2;
uniform sampler2D Sampler2;
uniform mat4 ModelViewMat, ProjMat;
uniform int FogShape;
out float fogDistance;
out vec2 uv;
out vec4 color;
void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    // Spherical or cylindrical distance from the camera.
    fogDistance = FogShape == 0 ? length(Position) : max(length(Position.xz), abs(Position.y));
    uv = UV0;
    color = Color * texelFetch(Sampler2, UV2 / 16, 0);
}
