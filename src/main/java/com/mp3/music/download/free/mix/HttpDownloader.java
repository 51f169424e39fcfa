/*
 * Implements Downloader with HttpURLConnection. Both methods end in one GET that reads the whole
 * body into memory and decodes it as UTF-8.
 */
package com.mp3.music.download.free.mix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.app.search.core.Downloader;

/**
 * Fetches pages with an HTTP GET.
 */
public class HttpDownloader implements Downloader {

    @Override
    public String download(String url) throws IOException {
        // A null session means no Accept-Language header is sent.
        return downloadWithSession(url, null);
    }

    /**
     * Sends the session (the user's country) as the Accept-Language header.
     */
    @Override
    public String downloadWithSession(String url, String session) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 20 s with an IOException that reaches the
        // caller.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        if (session != null) {
            connection.setRequestProperty("Accept-Language", session);
        }
        // getInputStream throws IOException for error statuses such as 404, so only successful
        // bodies are returned; the finally block still disconnects.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            // The charset is fixed to UTF-8, whatever the response declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
