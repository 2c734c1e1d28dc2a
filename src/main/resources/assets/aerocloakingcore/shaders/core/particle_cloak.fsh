#version 150
uniform sampler2D Sampler0;
uniform vec4 ColorModulator, FogColor;
uniform float FogStart, FogEnd;
in float fogDistance;
in vec2 uv;
in vec4 color;
out vec4 fragColor;
void main() {
    fragColor = texture(Sampler0, uv) * color * ColorModulator;
    if (fragColor.a < 0.1) discard;
    fragColor.rgb = mix(fragColor.rgb, FogColor.rgb, (fogDistance > FogStart ? smoothstep(FogStart, FogEnd, fogDistance) : 0.0) * FogColor.a);
}
