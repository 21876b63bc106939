/*
 * Stores one Java-serialized object per app-private file and reads it back. Writing opens the file
 * in private mode and rethrows any failure unchecked, while reading reports every failure as a
 * null result, so callers must treat null as nothing stored.
 */
package com.telnonia.app.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {

    /**
     * Serializes the object into an app-private file, replacing any earlier contents. Failures,
     * including a non-serializable object, are rethrown unchecked.
     */
    public static void witeObjectToFile(Context context, Object object, String filename) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(object);
            fos.getFD().sync();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Closing the object stream also closes the file stream beneath it. Close failures are
            // ignored, since the object was already written.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Returns the deserialized object, or null if the file does not exist yet or if reading or
     * class lookup fails. Those failures are only printed, not rethrown.
     */
    public static Object readObjectFromFile(Context context, String filename) {
        ObjectInputStream is = null;
        FileInputStream fis = null;
        Object result = null;
        try {
            fis = context.getApplicationContext().openFileInput(filename);
            is = new ObjectInputStream(fis);
            result =  is.readObject();
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}
