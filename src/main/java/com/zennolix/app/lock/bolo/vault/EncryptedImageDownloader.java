/*
 * Serves image bytes to Universal Image Loader, reading URIs that start with "ecrypted:" by
 * decrypting the named file into memory. All other URIs go to the base downloader's handling.
 */
package com.zennolix.app.lock.bolo.vault;

import android.content.Context;

import com.zennolix.app.lock.bolo.vault.manager.Security;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedImageDownloader extends BaseImageDownloader {

    private static final String DB_URI_PREFIX = "ecrypted:";


    public EncryptedImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream stream;

        if (imageUri.startsWith(DB_URI_PREFIX)) {
            // The text after the first colon is the path. For example, "ecrypted:/data/x.jpg"
            // yields "/data/x.jpg". Any later colon would cut the path short.
            String filePath = imageUri.split(":")[1];
            // The whole decrypted file is held in memory and wrapped as a stream for the loader to
            // decode.
            byte[] outImage = Security.getDecryptBytes(filePath);
            stream = new ByteArrayInputStream(outImage);
        } else {
            stream = super.getStreamFromOtherSource(imageUri, extra);
        }
        return stream;
    }
}
