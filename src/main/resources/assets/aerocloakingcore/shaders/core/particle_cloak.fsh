#version 150
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float AeroCloakStrength;
in vec2 uv;
in vec4 color;
out vec4 fragColor;
void main() {
    fragColor = texture(Sampler0, uv) * color * ColorModulator;
    if (fragColor.a < 0.1 || fract(52.9829189 * fract(dot(floor(gl_FragCoord.xy), vec2(0.06711056, 0.00583715))))
            < AeroCloakStrength) discard;
}
