/*
 * Reads a ppk zip archive in a single pass to fill a ManifestInfo. The entry named "mainifest.dat"
 * is read completely, decoded with Base64Decoder and parsed as JSON. Meanwhile, the compressed
 * sizes of the non-directory entries seen so far are summed as a fallback for the unpacked size.
 * paser returns null when the file does not exist.
 */
package app.install.zip;

import com.m4399.framework.utils.JSONUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ManifestParser {

    private static void extractManifest(File in, ManifestInfo manifestInfo) {
        ZipInputStream zin = null;

        try {
            FileInputStream fileInputStream = new FileInputStream(in);
            zin = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry entry = null;

            long zipTgtSize = 0L;
            String content = "";
            while((entry = zin.getNextEntry()) != null) {
                String fileName = entry.getName();
                if(!entry.isDirectory()) {
                    zipTgtSize += entry.getCompressedSize();
                }

                if(fileName.equals("mainifest.dat")) {
                    byte[] buffer = new byte[1024];

                    int len;
                    while((len = zin.read(buffer, 0, 1024)) != -1) {
                        // Each chunk is turned into a String separately with the platform charset
                        // before the chunks are joined. This suits the ASCII Base64 text.
                        content = content + new String(buffer, 0, len);
                    }

                    Base64Decoder data = new Base64Decoder();
                    content = data.decode(content);
                    JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(content);
                    manifestInfo.parse(jsonObject);
                    // Scanning stops at the manifest only when it supplies a size. Otherwise the
                    // loop continues, and later entries still add to zipTgtSize.
                    if(manifestInfo.getUpzipSize() != 0L) {
                        break;
                    }
                }
            }

            // Example: if the manifest gives no size and the entries read have compressed sizes
            // 300 and 700, the unpacked size becomes 1000.
            if(manifestInfo.getUpzipSize() == 0L) {
                manifestInfo.setUpzipSize(zipTgtSize);
            }
        } catch (IOException e) {
            // I/O errors are only printed. The ManifestInfo keeps whatever was filled in before
            // the error.
            e.printStackTrace();
        } finally {
            if(zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public static ManifestInfo paser(String in) {
        File inputfile = new File(in);
        ManifestInfo info = null;
        if(inputfile.exists()) {
            info = new ManifestInfo();
            extractManifest(inputfile, info);
        }

        return info;
    }
}
