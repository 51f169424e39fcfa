package com.mp3.music.download.free.mix;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.app.search.core.SearchResult;
import org.app.search.core.SearchService;
import org.app.search.core.ServiceException;
import org.dorrarel.cipher.SearchProvider;

/**
 * Runs lookups on a background thread and delivers the results to a listener on the main thread.
 */
public class LookupTasks {

    /**
     * Runs a lookup in a background thread and delivers the result to the given listener on the main thread.
     *
     * @param term     user given term to look up
     * @param page     page of results to look up
     * @param listener listener that will be notified once the task has finished
     */
    public static AsyncTask<Void, Void, SearchResult> lookupAsync(String term, int page, SingleResultListener listener) {
        return new SearchTask(term, page, listener).execute();
    }

    private static class SearchTask extends AsyncTask<Void, Void, SearchResult> {

        private SingleResultListener listener;
        private String term;
        private int page;
        private Exception exception;

        SearchTask(String term, int page, SingleResultListener listener) {
            this.term = term;
            this.listener = listener;
            this.page = page;
        }

        @Override
        protected SearchResult doInBackground(Void... params) {
            SearchResult response = null;

            try {
                HttpDownloader downloader = new HttpDownloader();
                response = new SearchProvider(0)
                        .createTask(downloader)
                        .search(term, page, Locale.getDefault().getCountry(), downloader);
            } catch (IOException | ServiceException e) {
                exception = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(SearchResult response) {
            if (exception != null) {
                listener.onError(exception);
            }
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

    private static class ListSearchTask extends AsyncTask<Void, Void, List<String>> {

        private ListResultListener listener;
        private String term;
        private Exception exception;

        ListSearchTask(String term, ListResultListener listener) {
            this.term = term;
            this.listener = listener;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> result = null;

            try {
                SearchService s = new SearchProvider(0);
                result = s.createLoader(s.createParser().cleanUrl(term), new HttpDownloader()).getFileLinks();
            } catch (IOException | ServiceException e) {
                exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<String> files) {
            if (exception != null) {
                listener.onError(exception);
            }
            listener.onResult(files);
        }
    }

    /**
     * Callback interface to pass the lookup result (or the exception if an error occurred) back to the caller.
     * After an error, onResult is called with null.
     */
    public interface SingleResultListener {

        void onResult(SearchResult result);

        void onError(Exception exception);
    }

    /**
     * Callback interface to pass the search results (or the exception if an error occurred) back to the caller.
     * After an error, onResult is called with null.
     */
    public interface ListResultListener {

        void onResult(List<String> files);

        void onError(Exception exception);
    }
}
