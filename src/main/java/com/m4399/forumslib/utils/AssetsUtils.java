/*
 * Reads a whole file from the application's assets into a String. It copies the stream in 1 KB
 * chunks into an in-memory buffer and then decodes it. One overload takes a charset name and the
 * other uses the platform default. Both close both streams in finally.
 */
package com.m4399.forumslib.utils;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.framework.utils.ExceptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
    public static String readAssetsFile(String fileName, String charset) {
        String string = null;
        ByteArrayOutputStream out = null;
        InputStream is = null;
        try {
            is = ApplicationBase.getApplication().getAssets().open(fileName);
            out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int size = -1;
            // read returns -1 only at end of stream; each chunk writes just the size bytes that
            // were filled, so a short last read adds no stale buffer bytes.
            while ((size = is.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            string = out.toString(charset);
        } catch (IOException e) {
            // If this call returns instead of throwing, the method falls through and returns null.
            ExceptionUtils.throwActualException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failure while closing is only printed, so the string that was already decoded
                // is still returned.
                e.printStackTrace();
            }
        }

        return string;
    }

    public static String readAssetsFile(String fileName) {
        String string = null;
        ByteArrayOutputStream out = null;
        InputStream is = null;
        try {
            is = ApplicationBase.getApplication().getAssets().open(fileName);
            out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int size = -1;
            while ((size = is.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            // No charset is given, so the bytes are decoded with the platform default charset.
            string = out.toString();
        } catch (IOException e) {
            ExceptionUtils.throwActualException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return string;
    }
}
