package com.mp3.music.download.free.mix;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.a.a.a.b_2;
import org.a.a.a.d;
import org.a.a.a.j_2;
import org.a.a.a.o;
import org.a.a.a.q;

/**
 * Runs lookups on a background thread and delivers the results to a listener on the main thread.
 */
public class LookupTasks {

    /**
     * Runs a lookup in a background thread and delivers the result to the given listener on the main thread.
     *
     * @param term     user given term to look up
     * @param limit    number passed to the lookup together with the term
     * @param listener listener that will be notified once the task has finished
     */
    public static void lookupAsync(String term, int limit, SingleResultListener listener) {
        new SearchTask(term, limit, listener).execute();
    }

    private static class SearchTask extends AsyncTask<Void, Void, o> {

        private SingleResultListener listener;
        private String term;
        private int limit;

        SearchTask(String term, int limit, SingleResultListener listener) {
            this.term = term;
            this.listener = listener;
            this.limit = limit;
        }

        @Override
        protected o doInBackground(Void... params) {
            o response = null;

            try {
                org.a.a.a_2 params2 = new org.a.a.a_2();
                response = j_2.a(0)
                        .a(params2)
                        .a(term, limit, Locale.getDefault().getCountry(), params2);
            } catch (IOException | d e) {
                listener.onError(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(o response) {
            listener.onResult(response);
        }
    }

    /**
     * Runs a search in a background thread and delivers the resulting list to the given listener on the main thread.
     *
     * @param term     user given term for the search
     * @param listener listener that will be notified once the task has finished
     */
    public static void lookupListAsync(String term, ListResultListener listener) {
        new ListSearchTask(term, listener).execute();
    }

    private static class ListSearchTask extends AsyncTask<Void, Void, List<b_2>> {

        private ListResultListener listener;
        private String term;

        ListSearchTask(String term, ListResultListener listener) {
            this.term = term;
            this.listener = listener;
        }

        @Override
        protected List<b_2> doInBackground(Void... params) {
            List<b_2> result = null;

            try {
                q s = j_2.a(0);
                result = s.a(s.a().a(term), new org.a.a.a_2()).a();
            } catch (IOException | d e) {
                listener.onError(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<b_2> radios) {
            listener.onResult(radios);
        }
    }

    /**
     * Callback interface to pass the lookup result (or the exception if an error occurred) back to the caller.
     * After an error, onResult is called with null.
     */
    public interface SingleResultListener {

        void onResult(o result);

        void onError(Exception exception);
    }

    /**
     * Callback interface to pass the search results (or the exception if an error occurred) back to the caller.
     * After an error, onResult is called with null.
     */
    public interface ListResultListener {

        void onResult(List<b_2> radios);

        void onError(Exception exception);
    }
}
