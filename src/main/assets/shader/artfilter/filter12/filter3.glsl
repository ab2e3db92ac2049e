// Prints the fabric texture (inputImageTexture2) into the picture: its relief lightens and
// darkens the colours as a multiply/screen mix.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 fabric = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 multiplied = color.rgb * fabric;
    vec3 screened = 1.0 - (1.0 - color.rgb) * (1.0 - fabric);
    vec3 mixed = mix(multiplied, screened, step(0.5, fabric));
    gl_FragColor = vec4(mix(color.rgb, mixed, 0.5), color.a);
}
