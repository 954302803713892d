// Stand-in for the kmgAndroid helper library, which can't be had: uploads a file as an HTTP multipart/form-data POST.
package com.kmgAndroid;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class kmgHttpFileUpload {
    /**
     * POSTs file to url in the form field "upfile" and answers the response body, or null when the
     * upload fails (the failure is logged).
     */
    public static String uploadFile(File file, String url) {
        String boundary = "----kmgBoundary" + System.currentTimeMillis();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"upfile\"; filename=\""
                    + file.getName().replace("\"", "") + "\"\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n";
            String tail = "\r\n--" + boundary + "--\r\n";

            OutputStream out = conn.getOutputStream();
            try {
                out.write(head.getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write(tail.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream err = conn.getErrorStream();
                Log.e("kmgHttpFileUpload", "upload failed, HTTP " + code + ": " + (err == null ? "" : readAll(err)));
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            Log.e("kmgHttpFileUpload", "upload failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
