package com.telnonia.app.game;

import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the files a game loads, such as its textures.
 */
public interface FileIO {
    InputStream readResource(int resourceId) throws IOException;
}
