/*
 * Backs the song list: its constructor starts a thread that scans the public Music directory, and
 * the scan posts its list changes to handler so they run on the thread that created the adapter.
 * Each row shows a song title; tapping it asks another app to open the file, and every third tap
 * asks MainActivity to show interstitial ads.
 */
package com.mp3.music.download.free.mix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter
{
  private Context context;
  private int clickCount = 0;
  private Handler handler = new Handler();
  private ArrayList<MusicItem> songs = new ArrayList<>();

  /**
   * The context must be a MainActivity, because the click handler casts it to show ads.
   */
  MusicAdapter(Context context)
  {
    this.context = context;
    new Thread()
    {
      @Override
      public void run()
      {
        MusicAdapter.this.loadSongs();
      }
    }
    .start();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createMusicViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindMusicViewHolder((MusicViewHolder)holder, position);
  }

  public void addSong(MusicItem song)
  {
    this.songs.add(song);
  }

  /**
   * Inserting at index 0 puts a just-finished download first; callers must notify the adapter
   * themselves.
   */
  public void addSongToTop(MusicItem song)
  {
    this.songs.add(0, song);
  }

  @Override
  public int getItemCount()
  {
    return this.songs.size();
  }

  public MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
    return new MusicViewHolder(view);
  }

  public void bindMusicViewHolder(MusicViewHolder holder, int position)
  {
    holder.titleView.setText(this.songs.get(position).getTitle());
  }

  // Runs on its own thread: the list itself is changed on the main thread only, where its rows are
  // bound and downloaded songs are added.
  public void loadSongs()
  {
    // The clear is posted before any add, and posted runnables run in order, so a rescan replaces
    // the list instead of appending duplicates.
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        MusicAdapter.this.songs.clear();
      }
    });
    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
    // listFiles returns null when the directory is missing or unreadable, which leaves the list
    // empty.
    if (files != null)
    {
      // Files are visited from the end of the listFiles array and each is appended, so the display
      // order is the reverse of that array.
      for (int i = files.length - 1; i >= 0; i--)
      {
        if (files[i].isFile())
        {
          String path = files[i].getAbsolutePath();
          // Same title and suffix test as the download receiver: files whose name lacks the marker
          // or whose suffix differs are skipped.
          if (path.lastIndexOf(StringCipher.decrypt("")) != -1)
          {
            String title = path.substring(path.lastIndexOf(StringCipher.decrypt("")) + 1, path.lastIndexOf(StringCipher.decrypt("")));
            if (path.substring(path.lastIndexOf(StringCipher.decrypt("")) + 1).equals(StringCipher.decrypt("")))
            {
              this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  MusicAdapter.this.addSong(new MusicItem(title, path));
                  MusicAdapter.this.notifyDataSetChanged();
                }
              });
            }
          }
        }
      }
    }
  }

  public class MusicViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener
  {
    public TextView titleView;

    public MusicViewHolder(View itemView)
    {
      super(itemView);
      itemView.setOnClickListener(this);
      this.titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void onClick(View view)
    {
      Intent intent = new Intent(AesDecryptor.decrypt(""));
      // The file is wrapped in a file Uri with a fixed type so that a matching app can open it.
      intent.setDataAndType(Uri.fromFile(new File(MusicAdapter.this.songs.get(getAdapterPosition()).getPath())), AesDecryptor.decrypt(""));
      try
      {
        MusicAdapter.this.context.startActivity(intent);
      }
      catch (ActivityNotFoundException exception)
      {
        // With no app to handle the intent, a toast is shown and the tap still counts toward the
        // next ad.
        Toast.makeText(MusicAdapter.this.context, MusicAdapter.this.context.getString(R.string.error_no_video_player), Toast.LENGTH_LONG).show();
      }
      MusicAdapter.this.clickCount++;
      if (MusicAdapter.this.clickCount == 3)
      {
        // The third tap resets the count to 0 and requests an interstitial; of the ad callbacks
        // only dismiss and close act, and both are forwarded to MainActivity.
        MusicAdapter.this.clickCount = 0;
        ((MainActivity)MusicAdapter.this.context).showInterstitialAds(new com.facebook.ads.InterstitialAdListener()
        {
          @Override
          public void onInterstitialDisplayed(com.facebook.ads.Ad ad)
          {
          }

          @Override
          public void onInterstitialDismissed(com.facebook.ads.Ad ad)
          {
            ((MainActivity)MusicAdapter.this.context).onFacebookAdDismissed();
          }

          @Override
          public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error)
          {
          }

          @Override
          public void onAdLoaded(com.facebook.ads.Ad ad)
          {
          }

          @Override
          public void onAdClicked(com.facebook.ads.Ad ad)
          {
          }
        }
        , new AdListener()
        {
          @Override
          public void onAdClosed()
          {
            super.onAdClosed();
            ((MainActivity)MusicAdapter.this.context).onAdMobAdClosed();
          }
        });
      }
    }
  }
}
