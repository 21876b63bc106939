/*
 * Collects sprite quads in a float array between beginBatch and endBatch. endBatch then copies
 * them into a direct buffer and draws them all with one indexed triangle call. Use it as
 * beginBatch, then up to maxSprites drawSprite calls, then endBatch; every sprite uses the texture
 * bound in beginBatch. The index buffer is filled once in the constructor, so each batch changes
 * only vertex data.
 */
package com.telnonia.app.game.gl.renderers;

import com.telnonia.app.game.gl.Texture;
import com.telnonia.app.game.gl.TextureRegion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws up to maxSprites sprites of one texture in a single call. Each sprite is centred at x, y,
 * with y pointing up, and may be rotated counterclockwise by an angle in degrees.
 */
public class GLSpriteBatcher {
    /**
     * Floats per vertex: x, y, u and v.
     */
    private static final int VERTEX_SIZE = 4;
    private final GL10 gl;
    private final float[] verticesBuffer;
    private final FloatBuffer vertices;
    private final ShortBuffer indices;
    private int bufferIndex;
    private int numSprites;

    public GLSpriteBatcher(GL10 gl, int maxSprites) {
        this.gl = gl;
        // Four vertices per sprite, so one batch holds at most maxSprites sprites.
        this.verticesBuffer = new float[maxSprites * 4 * VERTEX_SIZE];
        // Four bytes per float. It is a direct buffer in native byte order because GL reads it
        // from client memory.
        vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0, j = 0; i < maxSprites; i++, j += 4) {
            // Two triangles per quad share corners j and j+2. For example, sprite 1 uses vertices
            // 4, 5, 6 and 6, 7, 4.
            indices.put(new short[] { (short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2),
                    (short) (j + 3), (short) j });
        }
        // Flip sets the limit to the written indices and moves the position back to zero.
        indices.flip();
    }

    public void beginBatch(Texture texture) {
        texture.bind();
        numSprites = 0;
        bufferIndex = 0;
    }

    public void endBatch() {
        vertices.clear();
        // Copies only the bufferIndex floats written in this batch.
        vertices.put(verticesBuffer, 0, bufferIndex);
        vertices.flip();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Both pointers use the same buffer with a 16-byte stride: position 0 starts at x and
        // position 2 starts at u.
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        vertices.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        indices.position(0);
        // Draws six indices per sprite added since beginBatch.
        gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
        drawSprite(x, y, width, height, 0, region);
    }

    public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float rad = (float) Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // Corners counterclockwise from the lower left; the image's top row lies at the top.
        float[] cx = { -halfWidth, halfWidth, halfWidth, -halfWidth };
        float[] cy = { -halfHeight, -halfHeight, halfHeight, halfHeight };
        // The bottom corners get v2 because v counts down from the top of the image while y points
        // up.
        float[] u = { region.u1, region.u2, region.u2, region.u1 };
        float[] v = { region.v2, region.v2, region.v1, region.v1 };
        for (int i = 0; i < 4; i++) {
            // Rotates each corner offset by the angle, then moves it to the centre. For example,
            // at 90 degrees the offset (1, 0) becomes (0, 1) around x, y.
            verticesBuffer[bufferIndex++] = x + cos * cx[i] - sin * cy[i];
            verticesBuffer[bufferIndex++] = y + sin * cx[i] + cos * cy[i];
            verticesBuffer[bufferIndex++] = u[i];
            verticesBuffer[bufferIndex++] = v[i];
        }
        // endBatch uses this count to size its draw call.
        numSprites++;
    }
}
