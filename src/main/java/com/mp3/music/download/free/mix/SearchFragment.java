/*
 * Adds a search box to the options menu and fills a grid of tracks with the results. Each submit
 * cancels the running request, empties the adapter and starts a new one. The listeners built in
 * onCreateView turn each answer into TrackItem rows and hide the progress bar. In paged mode,
 * reaching the end of the list makes the adapter fetch the next page with the saved query and page
 * fields; a failed page lowers the page count again. The grid has two columns in landscape and one
 * otherwise, and the count is updated when the configuration changes.
 */
package com.mp3.music.download.free.mix;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.app.search.core.SearchResult;
import org.dorrarel.extractor.core.Item;

/**
 * Search screen listing tracks in a grid. PagedSearchSetting.getChecked() picks the backend:
 * LookupTasks, which pages, or RemoteListLoader, which loads once.
 */
public class SearchFragment extends Fragment {
    /**
     * Created only when still null in onCreateView, so the loaded tracks outlive a rebuilt view.
     */
    private TrackAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private MenuItem searchItem;
    /**
     * Last submitted query; onListEnd reuses it for every following page.
     */
    private String query;
    private LookupTasks.SingleResultListener searchListener;
    private RemoteListLoader.Callback itemsListener;
    /**
     * Number of the last page asked for in paged mode: set to 1 on submit, raised by onListEnd and
     * lowered again by onError.
     */
    private int page = 1;
    /**
     * The task started by the last submit or page request; the next submit cancels it.
     */
    private AsyncTask<?, ?, ?> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and no search box appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progress_bar);

        // A null or empty list adds nothing and leaves the list as it was; the progress bar is
        // hidden either way, and a failed load is told.
        itemsListener = new RemoteListLoader.Callback() {
            @Override
            public void onLoaded(ArrayList<SongItem> items) {
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        // The shown name is the artist and the title joined by a decrypted
                        // separator.
                        String name = items.get(i).getArtist() + StringCipher.decrypt("\uab9f\ucd22\u67e1") + items.get(i).getTitle();
                        String duration = items.get(i).getDuration();
                        String url = items.get(i).getUrl();
                        String artistUrl = items.get(i).getArtistUrl();
                        adapter.addTrack(new TrackItem(name, duration, url, artistUrl));
                    }

                    // The adapter is notified once after the whole batch rather than once per
                    // added track.
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(progressBar.getContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        };
        searchListener = new LookupTasks.SingleResultListener() {
            @Override
            public void onResult(SearchResult searchResult) {
                // A null result, or one with no item list, adds no rows, but the progress bar
                // below is still hidden.
                if (searchResult != null) {

                    if (searchResult.getItems() != null) {
                        for (Item track : searchResult.getItems()) {
                            String title = track.title;
                            String link = track.link;

                            // Splits track.duration seconds into whole minutes and leftover seconds, e.g.
                            // 125 gives 2 and 5.
                            String duration = String.format(StringCipher.decrypt("\uab9a\ucd3f\u67f3\u577a\u351f\u8cbd\uced8\u9cec\udf0a"),
                                    TimeUnit.SECONDS.toMinutes(track.duration),
                                    TimeUnit.SECONDS.toSeconds(track.duration) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(track.duration))
                            );

                            // This backend uses the three-argument TrackItem constructor, so these
                            // rows carry no artist url.
                            adapter.addTrack(new TrackItem(title, link, duration));
                        }

                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // the failed page is asked for again when the end of the list is bound next
                page--;
                // An IOException is shown as a connection error; any other exception gets the
                // generic error_cant_get_file message.
                Toast.makeText(progressBar.getContext(), e instanceof IOException ? R.string.error_internet
                        : R.string.error_cant_get_file, Toast.LENGTH_LONG).show();
            }
        };

        if (adapter == null) {
            adapter = new TrackAdapter(getActivity()) {
                // loads the next page of results
                @Override
                public void onListEnd() {
                    // Only the LookupTasks backend pages. page is incremented first, so the first
                    // continuation asks for page 2 with the last submitted query.
                    if (PagedSearchSetting.getChecked()) {
                        page++;
                        // Mode 1 goes with the paged backend here and on submit; submit sets 2 for
                        // the one-shot loader.
                        adapter.setMode(1);
                        request = LookupTasks.lookupAsync(query, page, searchListener);
                    }
                }
            };
        }

        // The span count comes from the current orientation, so a rebuilt view starts with the
        // right column count.
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Old results are cleared and the list is redrawn before the new request starts; the
                // previous request is cancelled so that its late answer can't reach the new list.
                if (request != null) {
                    // cancel(true) also interrupts the task if it has already started running.
                    request.cancel(true);
                }
                adapter.clearTracks();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                SearchFragment.this.query = query;
                // Collapsing the search view hides the keyboard, and the action bar shows the
                // query as its title.
                searchItem.collapseActionView();
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(query);
                if (PagedSearchSetting.getChecked()) {
                    // A new query always restarts paging from page 1, whatever page the old query
                    // had reached.
                    page = 1;
                    adapter.setMode(1);
                    request = LookupTasks.lookupAsync(SearchFragment.this.query, page, searchListener);
                } else {
                    adapter.setMode(2);
                    request = RemoteListLoader.loadEntries(SearchFragment.this.query, itemsListener);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so a search starts only
                // on submit.
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Item decorations are invalidated so that their offsets are measured again for the new
        // column count.
        recyclerView.invalidateItemDecorations();
        layoutManager.setSpanCount(getSpanCount(getActivity()));
        layoutManager.requestLayout();
    }

    /**
     * Returns 2 in landscape; portrait and an undefined orientation both fall to the default of 1.
     */
    private int getSpanCount(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return 2;
        }
        return 1;
    }
}
