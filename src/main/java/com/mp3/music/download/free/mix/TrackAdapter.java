/*
 * Lists tracks in a RecyclerView and turns a tap on a row into a play-or-download dialog, with
 * behaviour split by an integer mode. In mode 1 both actions first pass the track URL to
 * LookupTasks.lookupListAsync and use the first returned entry that contains a match string; in
 * any other mode the track URL is used directly. Work triggered by the lookup callbacks is posted
 * to the adapter's Handler, and downloads go through the DownloadManager fetched in the
 * constructor after a runtime permission check. Once two taps have been counted since the last ad
 * closed, each tap also asks MainActivity for an interstitial, so the context must be a
 * MainActivity.
 */
package com.mp3.music.download.free.mix;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    /**
     * Backing list for every row; addTrack and clearTracks change it without notifying the
     * RecyclerView, so callers must call a notify method themselves.
     */
    private ArrayList<TrackItem> tracks = new ArrayList<>();
    private Context context;
    private DownloadManager downloadManager;
    /**
     * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
     * the adapter must be created on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Row taps since the last ad was closed; only the two ad close callbacks reset it, so while no
     * ad closes it keeps growing and every tap keeps requesting an ad.
     */
    private int clickCount = 0;
    /**
     * Value 1 selects the lookup path and shows durations; any other value uses track URLs
     * directly and shows the license and more buttons.
     */
    private int mode = 0;

    TrackAdapter(Context ctx) {
        this.context = ctx;
        // Fetched once and shared by all downloads; the cast requires the service name passed here
        // to yield a DownloadManager.
        downloadManager = (DownloadManager) context.getSystemService(StringCipher.decrypt(""));
    }

    /**
     * Rows already on screen are not rebound, so they keep their old look until the RecyclerView
     * binds them again.
     */
    public void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * A non-static inner class, so each holder reads the adapter's tracks, context, mode and
     * handler directly; a tap on the row itself goes to onClick below.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleView, durationView;
        public ImageView licenseImageView, moreButton;

        public TrackViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.title);
            durationView = view.findViewById(R.id.duration);

            licenseImageView = view.findViewById(R.id.license_image);
            // Every row opens the same target, since both the action and the data come from fixed
            // strings rather than from the track.
            licenseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent visitLicenseIntent = new Intent(AesDecryptor.decrypt(""));
                    visitLicenseIntent.setData(Uri.parse(AesDecryptor.decrypt("")));
                    context.startActivity(visitLicenseIntent);
                }
            });

            moreButton = view.findViewById(R.id.more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The popup is anchored to the tapped button, and its item ids come from
                    // R.menu.menu_track inflated below.
                    PopupMenu popup = new PopupMenu(context, view1);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int menuID = menuItem.getItemId();
                            switch(menuID) {
                                case R.id.visit_track_page_menu_track:
                                    Intent i = new Intent(AesDecryptor.decrypt(""));
                                    // The position is read when the menu item is picked, not when
                                    // the popup opened, so it follows the row's current place in
                                    // the list.
                                    i.setData(Uri.parse(tracks.get(getAdapterPosition()).getTrackUrl()));
                                    context.startActivity(i);
                                    return true;
                                case R.id.visit_artist_page_menu_track:
                                    i = new Intent(AesDecryptor.decrypt(""));
                                    i.setData(Uri.parse(tracks.get(getAdapterPosition()).getArtistUrl()));
                                    context.startActivity(i);
                                    return true;
                            }
                            // Ids not handled above return false, leaving the click to default
                            // handling.
                            return false;
                        }
                    });
                    popup.inflate(R.menu.menu_track);
                    popup.show();
                }
            });
        }

        /**
         * Shows a progress toast, resolves the track URL to a list of files, and opens the first
         * file whose text contains the match string; if no entry matches, nothing further happens
         * and no message is shown.
         */
        private void playVideo(final int pos) {
            Toast.makeText(context, context.getString(R.string.working), Toast.LENGTH_LONG).show();
            LookupTasks.lookupListAsync(tracks.get(pos).getUrl(), new LookupTasks.ListResultListener() {
                @Override
                public void onResult(List<String> files) {
                    // A null list, as opposed to a list with no match, is the only result case
                    // that tells the user the file could not be got.
                    if (files != null) {
                        for (String file : files) {
                            if (file.contains(AesDecryptor.decrypt(""))) {
                                // Copied into a final local so the anonymous Runnable can capture
                                // it.
                                final String link = file;
                                // The listener's thread is not assumed, so the activity start goes
                                // through the adapter's handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Intent intent = new Intent(StringCipher.decrypt(""),
                                                    Uri.parse(link));
                                            // setDataAndType sets the URI and the MIME type
                                            // together; the URI given to the constructor is
                                            // replaced by the same value.
                                            intent.setDataAndType(Uri.parse(link), StringCipher.decrypt(""));
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, context.getString(R.string.error_no_video_player), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                // Stops at the first match, so at most one player is launched per
                                // lookup.
                                break;
                            }
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.error_cant_get_file), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    // IOException maps to the network error and ServiceException to the file
                    // error; any other exception type ends without a message.
                    if (e instanceof IOException) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (e instanceof org.app.search.core.ServiceException) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.error_cant_get_file), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            final String playStr = context.getString(R.string.action_play);
            final String downloadStr = context.getString(R.string.action_download);
            // Show interstitial ads once the click counter reaches two
            clickCount++;
            // Example: the first tap makes the count 1 and shows no ad; the second makes it 2 and
            // requests one; when that ad closes the count returns to 0, so the next request comes
            // after two more taps. The dialog below is built whether or not an ad is requested.
            if (clickCount >= 2) {
                ((MainActivity) context).showInterstitialAds(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError error) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        ((MainActivity) context).onFacebookAdDismissed();
                        clickCount = 0;
                    }
                }, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        ((MainActivity) context).onAdMobAdClosed();
                        clickCount = 0;
                    }
                });
            }

            // Captured at tap time; the dialog callbacks use this index later, after the user
            // picks an action.
            final int p = getAdapterPosition();
            final String title = tracks.get(p).getTitle();

            // The order here fixes which in the dialog callback: 0 is play, 1 is download.
            final CharSequence choices[] = new CharSequence[]{playStr, downloadStr};


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(tracks.get(getAdapterPosition()).getTitle())
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                if (mode == 1) {
                                    playVideo(p);
                                } else {
                                    // Views the track URL directly, with a fixed MIME type set
                                    // through setDataAndType.
                                    Intent intent = new Intent(StringCipher.decrypt(""), Uri.parse(tracks.get(p).getUrl()));
                                    intent.setDataAndType(Uri.parse(tracks.get(p).getUrl()), StringCipher.decrypt(""));
                                    context.startActivity(intent);
                                }
                            } else if (which == 1) {
                                if (mode == 1) {
                                    Toast.makeText(context, context.getString(R.string.working), Toast.LENGTH_LONG).show();
                                    // Same lookup as playVideo, but it matches entries against a
                                    // different string and passes the match straight to
                                    // enqueueDownload.
                                    LookupTasks.lookupListAsync(tracks.get(p).getUrl(), new LookupTasks.ListResultListener() {
                                        @Override
                                        public void onResult(List<String> files) {
                                            // In this branch a null list ends without any message.
                                            if (files != null) {
                                                for (String file : files) {
                                                    if (file.contains(StringCipher.decrypt(""))) {
                                                        // The permission is checked only for the first
                                                        // matching file; if it is not granted, a request
                                                        // with code 0 is made and the download is not
                                                        // retried, so the user must tap again afterwards.
                                                        if (ContextCompat.checkSelfPermission(context, StringCipher.decrypt(""))
                                                                == PackageManager.PERMISSION_GRANTED) {
                                                            // Only the success toast is posted to the handler;
                                                            // the failure toasts inside enqueueDownload run on
                                                            // whatever thread calls this listener.
                                                            if (enqueueDownload(file, title, StringCipher.decrypt(""))) {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            }

                                                        } else {
                                                            ActivityCompat.requestPermissions((android.support.v7.app.AppCompatActivity) context, new String[]{StringCipher.decrypt("")}, 0);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            if (e instanceof IOException) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, context.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } else if (e instanceof org.app.search.core.ServiceException) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, context.getString(R.string.error_cant_get_file), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                } else {
                                    // In direct mode the check and the enqueue run at once on the
                                    // dialog's click thread, using the row's own URL and title.
                                    if (ContextCompat.checkSelfPermission(context, StringCipher.decrypt(""))
                                            == PackageManager.PERMISSION_GRANTED) {
                                        if (enqueueDownload(tracks.get(p).getUrl(), tracks.get(p).getTitle(), StringCipher.decrypt(""))) {
                                            Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        ActivityCompat.requestPermissions((android.support.v7.app.AppCompatActivity) context, new String[]{StringCipher.decrypt("")}, 0);
                                    }
                                }
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * Appends without notifying the RecyclerView, so the list on screen changes only after a
     * notify call.
     */
    public void addTrack(TrackItem track) {
        tracks.add(track);
    }

    public void clearTracks() {
        tracks.clear();
    }

    /**
     * Inflates with the parent but attachToRoot false, so layout params come from the RecyclerView
     * while the RecyclerView itself attaches the view.
     */
    public TrackViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
        View trackView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_list_item, parent, false);

        return new TrackViewHolder(trackView);
    }

    /**
     * Neither branch undoes the other, so a view shows the duration or the two buttons only after
     * a bind in the matching mode; the layout defaults decide the rest.
     */
    public void bindTrack(TrackViewHolder holder, int position) {
        holder.titleView.setText(tracks.get(position).getTitle());
        if (mode == 1) {
            holder.durationView.setText(tracks.get(position).getDuration());
        } else {
            holder.licenseImageView.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // Example: with 20 tracks, binding position 19 calls onListEnd, and it fires again each
        // time that last row is rebound.
        if (position == tracks.size() - 1) {
            onListEnd();
        }
    }

    // Called when the last item of the list gets bound
    public void onListEnd() {

    }

    @Override
    public int getItemCount() {
        // Counts the backing list directly, so the count is only correct for the RecyclerView once
        // it has been notified of changes.
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // Delegates so the binding logic lives in bindTrack.
        bindTrack(holder, position);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so view creation lives in createTrackViewHolder.
        return createTrackViewHolder(parent, viewType);
    }

    // Returns whether the download was queued; a failure has been told to the user.
    private boolean enqueueDownload(String link, String filename, String format) {
        // Each listed exception is turned into a toast rather than thrown, and every such path
        // ends at the final return false.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            // Allows both mobile data and Wi-Fi, so the download does not wait for a particular
            // network.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            // The saved name is the title with every '/' replaced by '_', so a title cannot create
            // subdirectories, followed by a fixed string and the format; for example "AC/DC Live"
            // becomes "AC_DC Live" plus those suffixes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, filename.replace('/', '_')
                    + AesStringDecoder.decrypt("") + format);
            // Lets the media scanner index the finished file so it appears in music libraries.
            request.allowScanningByMediaScanner();
            // Keeps the system notification visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadManager.enqueue(request);
            return true;
        } catch (IllegalStateException e) {
            Toast.makeText(context, context.getString(R.string.error_external_storage),
                    Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.error_cant_get_file),
                    Toast.LENGTH_LONG).show();
        } catch(IllegalArgumentException e) {
            //Download manager is disabled
            Toast.makeText(context, context.getString(R.string.error_download_manager_disabled),
                    Toast.LENGTH_LONG).show();
            // After the toast, tries to open an activity from a fixed action and URI; if none can
            // handle it, a second intent with only an action is started.
            try {
                Intent intent = new Intent(AesStringDecoder.decrypt(""));
                intent.setData(Uri.parse(AesStringDecoder.decrypt("")));
                context.startActivity(intent);
            } catch(ActivityNotFoundException ex) {
                e.printStackTrace();
                Intent intent = new Intent(AesStringDecoder.decrypt(""));
                context.startActivity(intent);
            }
        }
        // Reached only through one of the catch blocks, after the user has been shown a message.
        return false;
    }
}
