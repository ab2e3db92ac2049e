// Saturation (0 grey .. 2 doubled) and contrast (around mid grey) of the picture.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float u_Saturation;
uniform float u_Contrast;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));
    vec3 saturated = mix(vec3(luminance), color.rgb, u_Saturation);
    vec3 contrasted = (saturated - vec3(0.5)) * u_Contrast + vec3(0.5);
    gl_FragColor = vec4(clamp(contrasted, 0.0, 1.0), color.a);
}
