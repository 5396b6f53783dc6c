// One star quad. a_Position.yz is the star's centre and a_Position.x the half extent of the quad
// in units of its size; a_Color2 holds the sparkle size term, brightness, size and layer alpha.
// u_Offset.x picks the pass (1 dot, 2 coloured flash, 4 white flash) and u_Offset.w is the layer
// depth.
uniform mat4 u_MVPMatrix;
uniform vec4 u_Offset;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec4 a_Color2;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec4 v_Color2;
varying vec2 v_TexCoordinate;

void main()
{
    float size = a_Color2.z;
    if (u_Offset.x > 1.5)
    {
        // A flash grows with the sparkle term and vanishes while the star is at rest.
        size *= 4.0 * max(a_Color2.x, 0.0);
    }
    vec2 corner = (a_TexCoordinate - 0.5) * 2.0 * a_Position.x * size;
    v_Color = a_Color;
    v_Color2 = a_Color2;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(a_Position.y + corner.x, a_Position.z + corner.y, u_Offset.w, 1.0);
}
