// Lays the paper/charcoal texture (inputImageTexture2) under the picture: dark strokes take
// the texture's grain, light areas stay the paper.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 paper = texture2D(inputImageTexture2, textureCoordinate).rgb;
    float luminance = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 ink = color.rgb * paper;
    gl_FragColor = vec4(mix(ink, paper, smoothstep(0.6, 1.0, luminance)), color.a);
}
