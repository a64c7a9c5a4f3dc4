// Stand-in for the GL renderer's textures: the texture images are missing art, so a texture is a
// named placeholder with no pixels, unless it is made from an image that the app reads itself.
package rs.lib.mp.pixi

import android.graphics.Bitmap

class Texture(val name: String, val bitmap: Bitmap? = null)
