// Saturation of the picture: 0 grey, 1 unchanged, 2 doubled.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float u_Saturation;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));
    gl_FragColor = vec4(clamp(mix(vec3(luminance), color.rgb, u_Saturation), 0.0, 1.0), color.a);
}
