/*
 * Runs a two-step menu update. checkUpdates fetches one line from the server in the background,
 * stores its version, size and zip address in fields, and reports a DatabaseStatus. startUpdate
 * then reuses those fields to check free space, download the zip and unpack it under a directory,
 * reporting progress and finally the new version. startUpdate depends on a completed checkUpdates,
 * because before it size is 0 and downloadUrl is null. AsyncTask delivers every callback on the UI
 * thread.
 */
package com.reindeermobile.pizzaapplib.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the local menu database current. checkUpdates asks the server for its menu version; the
 * server answers one line, "version;size;url": the menu database version, the size of the zip in
 * bytes and the address of the zip. startUpdate downloads that zip and unpacks it. Both report to
 * the callback on the UI thread.
 */
public class UpdaterManager {

    public static final String TAG = "UpdaterManager";

    /** The local database against the server's. */
    public enum DatabaseStatus {
        /**
         * NONE stands for an installed version of 0 or below, which decideStatus tests before any
         * comparison.
         */
        UP_TO_DATE, OUT_DATED, NONE
    }

    /** Receives the results, on the UI thread. */
    public interface UpdaterManagerCallback {

        /** The new database is unpacked; code is its version. */
        void updateCompleted(int code);

        /** size is the download's size in bytes. */
        void checkCompleted(DatabaseStatus status, long size);

        /**
         * Receives 0 to 100 while the zip is read, once per whole-percent change, then 100 once
         * more after unpacking ends.
         */
        void onProgressUpdated(int percentage);
    }

    private static final int BUFFER_SIZE = 8192;

    private final UpdaterManagerCallback callback;
    /**
     * Stays 0 until a check succeeds; a failed check keeps whatever an earlier check stored.
     */
    private int serverVersion;
    /**
     * Download size in bytes from the reply; it serves both as the free-space limit and as the
     * divisor of the progress percentage.
     */
    private long size;
    private String downloadUrl;

    /**
     * The context argument is neither stored nor used.
     */
    public UpdaterManager(Context context, UpdaterManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * NONE when nothing is installed, OUT_DATED when the server's version is newer, else
     * UP_TO_DATE.
     */
    static DatabaseStatus decideStatus(int currentVersion, int remoteVersion) {
        // This is tested first, so with nothing installed the result is NONE even when the server
        // was unreachable and remoteVersion is 0.
        if (currentVersion <= 0) {
            return DatabaseStatus.NONE;
        }
        // Example: installed 2 and server 3 give OUT_DATED; installed 4 and server 3 give
        // UP_TO_DATE, so a lower server version never asks for a download.
        return remoteVersion > currentVersion ? DatabaseStatus.OUT_DATED : DatabaseStatus.UP_TO_DATE;
    }

    /**
     * Asks the server at url, in the background, and reports checkCompleted. When the server can't
     * be reached the installed database, if any, counts as current.
     */
    public void checkUpdates(final int currentVersion, final String url) {
        new AsyncTask<Void, Void, DatabaseStatus>() {

            @Override
            protected DatabaseStatus doInBackground(Void... params) {
                try {
                    final InputStream in = IOUtils.downloadImageToInputStream(url);
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // Only the first line is read. A reply with fewer than three ';'-separated
                    // parts, a missing line or non-numeric fields all throw RuntimeExceptions,
                    // which are caught below.
                    final String[] reply = reader.readLine().trim().split(";");
                    reader.close();
                    // The fields are assigned one by one, so a reply whose size fails to parse
                    // still leaves the new serverVersion in place.
                    serverVersion = Integer.parseInt(reply[0]);
                    size = Long.parseLong(reply[1]);
                    downloadUrl = reply[2];
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "checkUpdates - " + url, e);
                }
                // This runs after a failure too; with serverVersion still 0 and a version
                // installed, the result is UP_TO_DATE.
                return decideStatus(currentVersion, serverVersion);
            }

            @Override
            protected void onPostExecute(DatabaseStatus status) {
                // Runs on the UI thread; size is 0 unless some check has succeeded.
                callback.checkCompleted(status, size);
            }
        }.execute();
    }

    /**
     * Starts the download into path, unless path has less free space than the download needs.
     *
     * @return false when there is too little room, and nothing is started
     */
    public boolean startUpdate(final String path) {
        // StatFs reports on the file system that holds path; while size is 0 this test always
        // passes.
        if (new StatFs(path).getAvailableBytes() < size) {
            Log.w(TAG, "startUpdate - not enough space in " + path);
            return false;
        }
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The zip is read straight from the HTTP body and is not saved first.
                    unpack(IOUtils.downloadImageToInputStream(downloadUrl), path);
                    // Reached only when unpack did not throw.
                    publishProgress(100);
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "startUpdate - " + downloadUrl, e);
                    return false;
                }
            }

            private void unpack(final InputStream download, final String path) throws IOException {
                // The zip reads through this filter, so every byte taken from the network is
                // counted for progress.
                final ZipInputStream zip = new ZipInputStream(new FilterInputStream(download) {
                    private long read;
                    private int percentage = -1;

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        final int count = super.read(b, off, len);
                        // size > 0 guards the division, and the -1 returned at the end is never
                        // added.
                        if (count > 0 && size > 0) {
                            read += count;
                            // Example: size 2,000,000 and 500,000 bytes read give 25; min holds
                            // the value at 100 when more arrives than the reply announced.
                            final int now = (int) Math.min(100, read * 100 / size);
                            // Publishing only on a change of the whole percentage keeps small
                            // reads from flooding the UI thread.
                            if (now != percentage) {
                                percentage = now;
                                publishProgress(now);
                            }
                        }
                        return count;
                    }
                });
                try {
                    final byte[] buffer = new byte[BUFFER_SIZE];
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        // Entry names are taken as paths relative to path, so nested entries land
                        // in subdirectories.
                        final File file = new File(path, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        // Parent directories are created because an archive may list a file
                        // without, or before, its directory entry.
                        file.getParentFile().mkdirs();
                        final FileOutputStream out = new FileOutputStream(file);
                        try {
                            int count;
                            // zip.read returns -1 at the end of the current entry, not at the end
                            // of the archive.
                            while ((count = zip.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                        }
                    }
                } finally {
                    zip.close();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Each publishProgress call passes exactly one value.
                callback.onProgressUpdated(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean unpacked) {
                // A false result calls nothing, so the callback hears of no failure.
                if (unpacked) {
                    callback.updateCompleted(serverVersion);
                }
            }
        }.execute();
        // true only means the download was started, not that it succeeded.
        return true;
    }

}
