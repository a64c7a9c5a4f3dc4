// Stand-in for the GL renderer's textures: the texture images are missing art, so a texture is a
// named placeholder with no pixels.
package rs.lib.mp.pixi

class Texture(val name: String)
