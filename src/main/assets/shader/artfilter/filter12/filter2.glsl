// Smooths the picture where neighbouring colours differ by less than u_Threshold, and
// sharpens it by u_Intensity where they differ more (blur_size = sample distance in texels).
// Used only where the GL extensions are there (GPUImageFilter.isSupportGLExtensions).
#extension GL_OES_standard_derivatives : enable
precision highp float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float u_Intensity;
uniform float u_Threshold;
uniform int blur_size;

void main()
{
    vec2 texel = vec2(dFdx(textureCoordinate.x), dFdy(textureCoordinate.y)) * float(blur_size);
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec4 sum = vec4(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel);
        }
    }
    vec4 blurred = sum / 9.0;
    float diff = length(center.rgb - blurred.rgb);
    vec3 sharpened = center.rgb + (center.rgb - blurred.rgb) * u_Intensity;
    vec3 color = diff < u_Threshold ? blurred.rgb : sharpened;
    gl_FragColor = vec4(clamp(color, 0.0, 1.0), center.a);
}
