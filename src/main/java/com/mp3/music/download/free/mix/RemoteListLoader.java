/*
 * Fetches a JSON array over the network on a background thread, turns its elements into SongItem
 * objects, and reports the outcome to a Callback on the main thread. loadEntries starts a
 * FetchTask. doInBackground builds the request address, reads the whole response and parses it.
 * onPostExecute then calls onLoaded for a non-null list or onFailed for null, which doInBackground
 * returns only when reading or parsing throws.
 */
package com.mp3.music.download.free.mix;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteListLoader {
    /**
     * Exactly one of these methods is called per load, from onPostExecute; an empty list still
     * goes to onLoaded, not onFailed.
     */
    public interface Callback {
        void onFailed();
        void onLoaded(ArrayList<SongItem> list);
    }

    /**
     * Returns the already-started task so the caller can keep or cancel it; as AsyncTask requires,
     * this must be called on the main thread.
     */
    public static AsyncTask<Void, Void, ArrayList<SongItem>> loadEntries(String searchText, Callback callback) {
        return new FetchTask(searchText, callback).execute();
    }

    private static class FetchTask extends AsyncTask<Void, Void, ArrayList<SongItem>> {
        FetchTask(String searchText, Callback callback) {
            this.searchText = searchText;
            this.callback = callback;
        }
        private String searchText;
        private Callback callback;

        @Override
        protected ArrayList<SongItem> doInBackground(Void... voids) {
            // The address is four decrypted pieces joined in order.
            StringBuilder url = new StringBuilder();
            url.append(StringCipher.decrypt(""));
            url.append(StringCipher.decrypt(""));
            url.append(StringCipher.decrypt(""));
            url.append(StringCipher.decrypt(""));

            // With a non-null searchText, a URI-encoded copy sits between two further pieces, so
            // spaces and symbols in the query cannot break the address; null skips this part
            // entirely.
            if (searchText != null) {
                url.append(StringCipher.decrypt(""));
                url.append(Uri.encode(searchText));
                url.append(StringCipher.decrypt(""));
            }

            try {
                URL obj = new URL(url.toString());
                URLConnection conn = obj.openConnection();
                // Connecting and each read wait at most 20000 ms (20 s); a timeout surfaces as an
                // IOException and so ends in onFailed.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                StringBuilder builder = new StringBuilder();
                // Lines are appended without separators, which is harmless for JSON because
                // newlines there are only whitespace.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }

                ArrayList<SongItem> entries = new ArrayList<>();
                JSONArray array = new JSONArray(builder.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    // A missing key leaves its field as an empty string rather than null.
                    String id = "";
                    String ti = "";
                    String ar = "";
                    String sl = "";
                    String al = "";
                    
                    JSONArray md5s = null;

                    if (item.has(StringCipher.decrypt(""))) {
                        id = item.getString(StringCipher.decrypt(""));
                    }
                    
                    if (item.has(StringCipher.decrypt(""))) {
                        ti = item.getString(StringCipher.decrypt(""));
                    }

                    if (item.has(StringCipher.decrypt(""))) {
                        ar = item.getString(StringCipher.decrypt(""));
                    }

                    if (item.has(StringCipher.decrypt(""))) {
                        sl = item.getString(StringCipher.decrypt(""));
                    }

                    if (item.has(StringCipher.decrypt(""))) {
                        al = item.getString(StringCipher.decrypt(""));
                    }

                    if (item.has(StringCipher.decrypt(""))) {
                        md5s = item.getJSONArray(StringCipher.decrypt(""));
                    }

                    // An element without the file array is dropped instead of failing the whole
                    // load.
                    if (md5s == null) {
                        continue;
                    }

                    // Take the first file whose format entry matches, then stop.
                    for (int j = 0; j < md5s.length(); j++) {
                        JSONObject md5_item = md5s.getJSONObject(j);
                        JSONObject md5_encoder_item = null;
                        if (md5_item.has(StringCipher.decrypt(""))) {
                            md5_encoder_item = md5_item.getJSONObject(StringCipher.decrypt(""));
                        }

                        // Files without the nested object are skipped; if no file matches, the
                        // element adds nothing to the list.
                        if (md5_encoder_item == null) {
                            continue;
                        }

                        if (md5_encoder_item.has(StringCipher.decrypt(""))
                                && md5_encoder_item.getString(StringCipher.decrypt(""))
                                .equals(StringCipher.decrypt(""))) {
                            // getString throws if this key is absent, and that JSONException
                            // aborts the whole load, not just this element.
                            String md5 = md5_item.getString(StringCipher.decrypt(""));
                            entries.add(new SongItem(id, ti, ar, md5, sl, al));
                            break;
                        }
                    }
                }
                return entries;

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SongItem> entries) {
            if (entries != null) {
                callback.onLoaded(entries);
            } else {
                callback.onFailed();
            }
        }
    }
}
