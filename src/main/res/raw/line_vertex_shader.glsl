// A line vertex: x and y in the scene, the third value its alpha; u_Offset.w is the layer depth.
uniform mat4 u_MVPMatrix;
uniform vec4 u_Offset;

attribute vec4 a_Position;

varying float v_Alpha;

void main()
{
    v_Alpha = a_Position.z;
    gl_Position = u_MVPMatrix * vec4(a_Position.xy, u_Offset.w, 1.0);
}
