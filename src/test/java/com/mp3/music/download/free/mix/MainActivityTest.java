/*
 * Drives MainActivity end to end under Robolectric: menu, search box, track list, dialogs, popups
 * and ads, with network work and animation frames under the test's control. setUp resets the
 * static paged setting, makes each AsyncTask run to completion on its own thread and starts the
 * activity. The helpers then act through the real views and call frames(), so posted main-thread
 * work and layout catch up before each assertion. holdRequests switches to queued tasks, which
 * runRequest runs one at a time in any order, for the tests that check cancellation and paging.
 */
package com.mp3.music.download.free.mix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Background parts of AsyncTasks queued by holdRequests, indexed in the order they were
     * started.
     */
    private final List<Runnable> requests = new ArrayList<>();

    @Before
    public void setUp() {
        // the progress bar animates forever: frames are advanced by hand
        ShadowChoreographer.setPaused(true);
        // each AsyncTask runs on a worker thread of its own, and is waited for
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // A separate thread keeps the background work off the main thread, and join makes
            // execute return only once that work has finished. The task's result is still posted
            // to the main looper, where frames() delivers it.
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test rather than letting it go on with an
                // unfinished task.
                throw new AssertionError(e);
            }
        });
        // The setting is static and outlives a test in the same JVM, so each test resets it and
        // starts with the web backend.
        PagedSearchSetting.setChecked(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first layout and the initial fragment transaction finish.
        frames();
    }

    private void frames() {
        // Every helper advances by ten frame delays; each idleFor moves the paused clock by one
        // frame delay and runs whatever was due.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    private Menu menu() {
        // Reads the options menu that MainActivity inflated from the action bar's Toolbar.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    private void clickMenu(int id) {
        // Goes through the menu as a tap would, so onOptionsItemSelected runs.
        menu().performIdentifierAction(id, 0);
        frames();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        // Looks up the list inside whichever fragment is shown, so the helper serves both the
        // search screen and the downloads screen.
        return (RecyclerView) shown().getView().findViewById(R.id.recyclerview);
    }

    private View progressBar() {
        return shown().getView().findViewById(R.id.progress_bar);
    }

    private void submit(String query) {
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery(query, true);
        frames();
    }

    private void tracks(TrackItem... items) {
        TrackAdapter adapter = (TrackAdapter) list().getAdapter();
        for (TrackItem item : items) {
            // Rows go straight into the adapter and skip the network, so each test controls
            // exactly what is listed.
            adapter.addTrack(item);
        }
        adapter.notifyDataSetChanged();
        frames();
    }

    private void clickRow(int position) {
        // The child index equals the adapter position only while the list is not scrolled, and
        // these short lists rely on that.
        list().getChildAt(position).performClick();
        frames();
    }

    private void choose(int which) {
        // Acts on the latest dialog, so the click that opened it must come right before this.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, which, which);
        frames();
    }

    // the AsyncTasks started from now on wait in requests until the test runs them
    private void holdRequests() {
        // Each started task's runnable is stored instead of run, and nothing finishes until
        // runRequest is called for it.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
    }

    private void runRequest(int index) {
        requests.get(index).run();
        frames();
    }

    private int interstitialsShown(String tag) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only exact matches count; other messages under the tag are ignored.
            count += item.msg.equals("interstitial shown") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startShowsTheSearchScreen() {
        assertTrue(shown() instanceof SearchFragment);
        assertNotNull(menu().findItem(R.id.search).getActionView());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.GONE, progressBar().getVisibility());
    }

    @Test
    public void turningToLandscapeShowsTwoColumns() {
        // The new configuration is delivered to the activity directly, so the test checks that the
        // running fragment switches its layout manager.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    @Test
    public void webSearchShowsTheQueryAndTellsItsFailure() {
        // A row added before the search shows that submitting clears the old results.
        tracks(new TrackItem("Old", "1:00", "https://music.test/old.mp3", "https://music.test/a"));
        submit("night drive");

        assertEquals("night drive", activity.getSupportActionBar().getTitle());
        // the hidden URL is blank here: the load fails, the bar is hidden and the failure told
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.GONE, progressBar().getVisibility());
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        // mode 2 shows the licence image and the more button on each row
        tracks(new TrackItem("New", "2:00", "https://music.test/new.mp3", "https://music.test/b"));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.license_image).getVisibility());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.more).getVisibility());
    }

    @Test
    public void trackClickOffersPlayAndDownload() {
        submit("songs");
        tracks(new TrackItem("One", "1:00", "https://music.test/one.mp3", "https://music.test/a1"),
                new TrackItem("Two", "2:00", "https://music.test/two.mp3", "https://music.test/a2"));

        // Row 1 is the second track, so the dialog must be titled Two and Play must open two.mp3.
        clickRow(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Two", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Play", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Download", dialog.getListView().getAdapter().getItem(1));
        choose(0);
        assertEquals(Uri.parse("https://music.test/two.mp3"), shadowOf(activity).getNextStartedActivity().getData());

        clickRow(0);
        choose(1);
        // Download with no permission granted asks for exactly one permission.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void moreMenuAndLicenceImageOpenTheirPages() {
        submit("songs");
        tracks(new TrackItem("One", "1:00", "https://music.test/one.mp3", "https://music.test/artist"));
        View row = list().getChildAt(0);

        // Popup entry 0 opens the track url and entry 1 opens the artist page, each as an activity
        // start.
        for (int item = 0; item < 2; item++) {
            row.findViewById(R.id.more).performClick();
            frames();
            // The popup's content view is the ListView of its entries.
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((ListView) popup).performItemClick(null, item, item);
            frames();
            assertEquals(item == 0 ? "https://music.test/one.mp3" : "https://music.test/artist",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }

        row.findViewById(R.id.license_image).performClick();
        assertEquals("", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondTrackClickShowsAnInterstitialAndItsDismissalResetsTheCount() {
        submit("songs");
        tracks(new TrackItem("One", "1:00", "https://music.test/one.mp3", "https://music.test/a"));
        // After clicks 1 to 4 the Facebook counts are 0, 1, 1, 2: an ad shows on every second
        // click, and the next one shows only after the earlier one was dismissed.
        clickRow(0);
        assertEquals(0, interstitialsShown("FacebookAds"));
        clickRow(0);
        assertEquals(1, interstitialsShown("FacebookAds"));
        clickRow(0);
        assertEquals(1, interstitialsShown("FacebookAds"));
        clickRow(0);
        // the dismissal reloaded the Facebook ad, so it is shown again
        assertEquals(2, interstitialsShown("FacebookAds"));
        // AdMob is never used while the Facebook ad is loaded, because showInterstitialAds tries
        // Facebook first.
        assertEquals(0, interstitialsShown("AdMob"));
    }

    @Test
    public void pagedSearchEndsInItsErrorPathAndHidesTheProgressBar() {
        // Set before submitting, so the search goes to the paged backend.
        PagedSearchSetting.setChecked(true);
        submit("night drive");

        assertEquals("night drive", activity.getSupportActionBar().getTitle());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.GONE, progressBar().getVisibility());
        // the lookup's error reaches the screen on the main thread
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingTheLastRowOfAPagedListAsksForTheNextPageAndAgainAfterAFailure() throws Exception {
        PagedSearchSetting.setChecked(true);
        // Requests are held, so the page counter can be read between asking for a page and getting
        // the answer.
        holdRequests();
        submit("night drive");
        tracks(new TrackItem("One", "https://music.test/1", "1:00"), new TrackItem("Two", "https://music.test/2", "2:00"));

        // Reads SearchFragment's private page field by reflection; renaming that field breaks this
        // test.
        Field page = SearchFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        // Binding the last of two rows has raised page to 2 before any request has run.
        assertEquals(2, page.getInt(shown()));
        // Request 1 is the one started by that binding, while request 0, the search itself, is
        // never run; the failure of request 1 brings page back to 1.
        runRequest(1);
        assertEquals(1, page.getInt(shown()));
    }

    @Test
    public void aNewQueryCancelsTheRequestOfTheOldOne() {
        holdRequests();
        // Each submit starts a request, held as request 0 and request 1.
        submit("first");
        submit("second");

        // The old query's result arrives first and must change nothing: the bar stays visible and
        // no toast appears.
        runRequest(0);
        assertEquals(View.VISIBLE, progressBar().getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        // Only the current query's failure hides the bar and tells the user, exactly once.
        runRequest(1);
        assertEquals(View.GONE, progressBar().getVisibility());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void playAndDownloadInPagedModeLookUpTheAudioOfTheTrackPage() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The page has two audio tags with relative sources, so the loader must resolve them
        // against the page URL.
        server.createContext("/track", exchange -> {
            byte[] page = "<audio src=\"/files/song.mp3\"></audio><audio src=\"/files/song.ogg\"></audio>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            PagedSearchSetting.setChecked(true);
            submit("songs");
            // In paged mode the track's link is the page to look up, not the file itself.
            tracks(new TrackItem("One", base + "/track", "1:00"));
            clickRow(0);
            choose(0);

            Intent play = shadowOf(activity).getNextStartedActivity();
            // Play uses the first file found, resolved to an absolute URL.
            assertEquals(Uri.parse(base + "/files/song.mp3"), play.getData());

            // the hidden permission name is blank; granted, the first file is downloaded, and the
            // blank download service makes that fail: no "Download started" follows the failure
            shadowOf(activity.getApplication()).grantPermissions("");
            int toasts = ShadowToast.shownToastCount();
            clickRow(0);
            choose(1);
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.error_cant_get_file), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in the finally block frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadsListOpensSongsAndShowsAnInterstitialEveryThirdClick() throws Exception {
        clickMenu(R.id.downloads);
        assertTrue(shown() instanceof DownloadListFragment);
        // Waits up to 2 s for each thread that has Java's default Thread-N name, so work started
        // on such a thread has ended before frames() runs what it posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(2000);
            }
        }
        // the load changes the list on the main thread
        frames();
        MusicAdapter adapter = (MusicAdapter) list().getAdapter();
        assertEquals(0, adapter.getItemCount());

        // The file is only a path and is never created; the click still starts an activity with
        // its file URI.
        File song = new File(activity.getExternalFilesDir(null), "Song.mp3");
        adapter.addSong(new MusicItem("Song", song.getPath()));
        adapter.notifyDataSetChanged();
        frames();
        for (int click = 1; click <= 6; click++) {
            clickRow(0);
            assertEquals(Uri.fromFile(song), shadowOf(activity).getNextStartedActivity().getData());
            // Integer division gives the expected Facebook count: 0 after clicks 1 and 2, 1 after
            // clicks 3 to 5, 2 after click 6.
            assertEquals(click / 3, interstitialsShown("FacebookAds"));
        }
        assertEquals(0, interstitialsShown("AdMob"));

        // Back pops the transaction added with addToBackStack, so the search screen returns.
        activity.onBackPressed();
        frames();
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void pagedSearchItemSwitchesTheBackend() {
        // Two taps must turn the setting on and then off again, with the check mark following.
        clickMenu(R.id.paged_search);
        assertTrue(PagedSearchSetting.getChecked());
        assertTrue(menu().findItem(R.id.paged_search).isChecked());
        clickMenu(R.id.paged_search);
        assertTrue(!PagedSearchSetting.getChecked());
    }

    @Test
    public void shareStopsWhereTheAppsFileCantBeCopied() {
        // the hidden page URL is blank, so the app's file is to be shared; its hidden name is blank
        // too, so the copy would go to the folder itself: that fails, is told, and nothing is shared
        clickMenu(R.id.share);
        assertEquals(activity.getString(R.string.error_external_storage), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null here because no activity was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
