/*
 * Decodes a bitmap resource, creates one GL texture name for it, sets linear filtering and uploads
 * the pixels. It also keeps the pixel size, which TextureRegion divides by to get texture
 * coordinates. GL calls run inside the constructor, so it needs a current GL context; bind later
 * makes this texture the current 2D texture.
 */
package com.telnonia.app.game.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.telnonia.app.game.FileIO;
import com.telnonia.app.game.util.GameRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap resource uploaded as one GL texture. With mipmapped set, every half-size level down to
 * one pixel is uploaded too.
 */
public class Texture {
    private final GL10 gl;
    private int textureId;
    public int width;
    public int height;

    public Texture(GL10 gl, FileIO fileIO, int resourceId, boolean mipmapped) {
        this.gl = gl;
        Bitmap bitmap;
        // Declared outside the try so the finally can close the stream even when decoding throws.
        InputStream in = null;
        try {
            in = fileIO.readResource(resourceId);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new GameRuntimeException("Could not load texture " + resourceId, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // These stay the size of level 0, even after smaller mipmap levels are made below.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Mipmap filtering is chosen only when the loop below uploads smaller levels.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                mipmapped ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        int level = 1;
        // Integer division halves each side until one side reaches 1. For example, 256x64 gives
        // 128x32, 64x16, 32x8, 16x4, 8x2 and 4x1 at levels 1 to 6.
        while (mipmapped && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            // Each level's bitmap is freed as soon as its half-size copy exists.
            bitmap.recycle();
            bitmap = smaller;
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level++, bitmap, 0);
        }
        // Unbinds so that later GL calls cannot change this texture; the last bitmap is freed
        // after.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }

    public void bind() {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
