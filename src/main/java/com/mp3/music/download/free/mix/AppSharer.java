/*
 * Shares the app in one of two ways, chosen by whether a page address built from a decoded prefix
 * plus the package name answers HTTP 200. The check runs on a background thread with one-second
 * timeouts. If the page is reachable, a text share with that address is offered through a chooser.
 * Otherwise, the installed package file is copied into the app's external files directory and
 * shared as a content URI from FileProvider. The copy is reused when it is current.
 */
package com.mp3.music.download.free.mix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AppSharer {
    public static void shareApp(final Context context) {
        final String packageName = context.getPackageName();

        // Check whether the app's page can be reached
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result;

                try {
                    // A malformed address ends up in the IOException catch below, since
                    // MalformedURLException is an IOException.
                    URL url = new URL(StringCipher.decrypt("")+packageName);
                    URLConnection urlConnection = url.openConnection();
                    // Connect and read each wait at most one second; a timeout is an IOException,
                    // so a slow server counts as unreachable.
                    urlConnection.setConnectTimeout(1000);
                    urlConnection.setReadTimeout(1000);
                    urlConnection.connect();

                    int statusCode = -1;
                    // A non-HTTP connection leaves statusCode at -1, so only an HTTP 200 answer
                    // counts as reachable.
                    if (urlConnection instanceof HttpURLConnection) {
                        statusCode = ((HttpURLConnection) urlConnection).getResponseCode();
                        ((HttpURLConnection) urlConnection).disconnect();
                    }

                    result = statusCode == HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean reachable) {

                // reachable is never null, because doInBackground returns a value on every path,
                // so unboxing it does not throw.
                if (reachable) {
                    // Share url
                    Intent sharingIntent = new Intent(StringCipher.decrypt(""));
                    sharingIntent.setType(StringCipher.decrypt(""));
                    String shareBody = StringCipher.decrypt("")+packageName;
                    sharingIntent.putExtra(StringCipher.decrypt(""),
                            StringCipher.decrypt(""));
                    sharingIntent.putExtra(StringCipher.decrypt(""),
                            shareBody);
                    context.startActivity(Intent.createChooser(sharingIntent,
                            StringCipher.decrypt("")));
                } else {
                    // Share application
                    PackageManager packageManager = context.getPackageManager();
                    // If the package's own info can't be found, the empty catch below runs and no
                    // chooser opens.
                    try {
                        // publicSourceDir is the path of the installed package file, which is what
                        // gets copied and shared.
                        final String apkPath = packageManager.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA).publicSourceDir;
                        final File apkFile = new File(apkPath);
                        final File tempFile = new File(context.getExternalFilesDir(null),
                                StringCipher.decrypt(""));
                        // a copy that is cut short or older than the app is made again
                        if (!tempFile.exists() || tempFile.length() != apkFile.length()
                                || tempFile.lastModified() < apkFile.lastModified()) {
                            try {
                                copyFile(apkFile, tempFile);
                            } catch (IOException e) {
                                // A failed copy shows the error toast and returns without opening
                                // a chooser.
                                Toast.makeText(context, R.string.error_external_storage, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Intent apkIntent = new Intent(StringCipher.decrypt(""));
                        apkIntent.setType(StringCipher.decrypt(""));
                        apkIntent.putExtra(StringCipher.decrypt(""),
                                StringCipher.decrypt(""));
                        // FileProvider turns the file into a content URI under the given
                        // authority. It throws IllegalArgumentException if the file lies outside
                        // the provider's configured paths.
                        apkIntent.putExtra(StringCipher.decrypt(""),
                                FileProvider.getUriForFile(context,
                                        StringCipher.decrypt(""), tempFile));
                        context.startActivity(Intent.createChooser(apkIntent,
                                StringCipher.decrypt("")));
                    } catch (final PackageManager.NameNotFoundException e) {
                    }
                }
            }
        }.execute();
    }

    /**
     * Overwrites dst with src in 1 KB chunks. Try-with-resources closes both streams even when a
     * read or write throws, and the IOException goes to the caller.
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(src);
             FileOutputStream outputStream = new FileOutputStream(dst)) {
            final byte[] buff = new byte[1024];
            int length;
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
        }
    }
}
