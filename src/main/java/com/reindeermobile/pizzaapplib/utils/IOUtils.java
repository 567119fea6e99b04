/*
 * Small stream helpers. downloadImageToInputStream opens an HTTP GET and hands back the body
 * stream, which the caller then owns and must close. streamCopy and getBitmapFromInputStream read
 * a stream to its end and close it themselves, so a stream from the first can be passed straight
 * into either. loadImageStream opens a local file the same way and leaves closing to the caller.
 */
package com.reindeermobile.pizzaapplib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stream, download and picture helpers of the app library.
 */
public final class IOUtils {

    public static final String TAG = "IOUtils";

    /**
     * Size of streamCopy's buffer; each read takes at most this many bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private IOUtils() {
    }

    /**
     * Opens an HTTP GET of url and returns its body. Any answer but 200 is an IOException.
     */
    public static InputStream downloadImageToInputStream(String url) throws IOException {
        // openConnection does not connect yet; getResponseCode below sends the request and waits
        // for the status line.
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException(url + " - HTTP " + connection.getResponseCode());
        }
        // The caller owns the returned body stream and must close it.
        return connection.getInputStream();
    }

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void streamCopy(InputStream in, OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 only at the end of the stream; a partial count is still written,
            // using only the bytes actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closing in finally means neither stream can be used after the call, even when the
            // copy fails.
            in.close();
            out.close();
        }
    }

    /**
     * Decodes the stream and closes it. Null when the data is no picture.
     */
    public static Bitmap getBitmapFromInputStream(InputStream in) throws IOException {
        try {
            // decodeStream returns null instead of throwing when the bytes are not a picture, so
            // callers must test for null.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Opens the picture file at path.
     */
    public static InputStream loadImageStream(String path) throws IOException {
        return new FileInputStream(path);
    }

}
