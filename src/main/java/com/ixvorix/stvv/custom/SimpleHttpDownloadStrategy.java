/*
 * Opens an HTTP connection with the given method and checks for a 200 reply. It then streams the
 * body into a file under the app's private files directory and returns a file Uri for it.
 */
package com.ixvorix.stvv.custom;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder of the app's files and gives its file Uri.
 */
public class SimpleHttpDownloadStrategy {
    public Uri downloadFile(Context context, String url, String method, String folder, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30 * 1000);
        // Any reply other than 200 returns null before the folder or file is touched.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        // FileOutputStream truncates an existing file of the same name; try-with-resources closes
        // both streams, and the finally block disconnects even if copying throws.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return Uri.fromFile(file);
    }
}
