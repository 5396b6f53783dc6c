precision mediump float;

uniform sampler2D u_Texture;
// The image's opacity.
uniform float u_Fader;

varying vec2 v_TexCoordinate;

void main()
{
    gl_FragColor = vec4(texture2D(u_Texture, v_TexCoordinate).rgb, u_Fader);
}
