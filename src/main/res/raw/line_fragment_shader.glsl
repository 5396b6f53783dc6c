precision mediump float;

// u_Offset.xyz is the line colour.
uniform vec4 u_Offset;

varying float v_Alpha;

void main()
{
    gl_FragColor = vec4(u_Offset.xyz, v_Alpha);
}
