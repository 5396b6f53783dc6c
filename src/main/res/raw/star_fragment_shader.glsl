precision mediump float;

uniform sampler2D u_Texture;
uniform vec4 u_Offset;

varying vec4 v_Color;
varying vec4 v_Color2;
varying vec2 v_TexCoordinate;

void main()
{
    float shape = texture2D(u_Texture, v_TexCoordinate).a;
    if (u_Offset.x < 1.5)
    {
        gl_FragColor = vec4(v_Color.rgb, shape * v_Color2.w);
    }
    else if (u_Offset.x > 3.0)
    {
        gl_FragColor = vec4(1.0, 1.0, 1.0, shape * v_Color2.y * v_Color2.w);
    }
    else
    {
        gl_FragColor = vec4(v_Color.rgb, shape * v_Color2.y * v_Color2.w);
    }
}
