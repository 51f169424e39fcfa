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

public class MusicAdapter extends RecyclerView.a_2
{
  private Context context;
  private int clickCount = 0;
  private Handler handler = new Handler();
  private ArrayList<MusicItem> songs = new ArrayList<>();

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
  public RecyclerView.u a(ViewGroup parent, int viewType)
  {
    return createViewHolder(parent, viewType);
  }

  @Override
  public void a(RecyclerView.u holder, int position)
  {
    bindViewHolder((MusicViewHolder)holder, position);
  }

  public void addSong(MusicItem song)
  {
    this.songs.add(song);
  }

  public void addSongToTop(MusicItem song)
  {
    this.songs.add(0, song);
  }

  @Override
  public int a()
  {
    return this.songs.size();
  }

  public MusicViewHolder createViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
    return new MusicViewHolder(view);
  }

  public void bindViewHolder(MusicViewHolder holder, int position)
  {
    holder.titleView.setText(this.songs.get(position).getTitle());
  }

  public void loadSongs()
  {
    this.songs.clear();
    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
    if (files != null)
    {
      for (int i = files.length - 1; i >= 0; i--)
      {
        if (files[i].isFile())
        {
          String path = files[i].getAbsolutePath();
          if (path.lastIndexOf(StringDecoder.decrypt("")) != -1)
          {
            String title = path.substring(path.lastIndexOf(StringDecoder.decrypt("")) + 1, path.lastIndexOf(StringDecoder.decrypt("")));
            if (path.substring(path.lastIndexOf(StringDecoder.decrypt("")) + 1).equals(StringDecoder.decrypt("")))
            {
              addSong(new MusicItem(title, path));
              this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  MusicAdapter.this.c();
                }
              });
            }
          }
        }
      }
    }
  }

  public class MusicViewHolder extends RecyclerView.u
    implements View.OnClickListener
  {
    public TextView titleView;

    public MusicViewHolder(View itemView)
    {
      super(itemView);
      itemView.setOnClickListener(this);
      this.titleView = ((TextView)itemView.findViewById(R.id.title));
    }

    @Override
    public void onClick(View view)
    {
      Intent intent = new Intent(AesDecryptor.decrypt(""));
      intent.setDataAndType(Uri.fromFile(new File(MusicAdapter.this.songs.get(e()).getPath())), AesDecryptor.decrypt(""));
      try
      {
        MusicAdapter.this.context.startActivity(intent);
      }
      catch (ActivityNotFoundException exception)
      {
        Toast.makeText(MusicAdapter.this.context, MusicAdapter.this.context.getString(R.string.error_no_video_player), Toast.LENGTH_LONG).show();
      }
      MusicAdapter.this.clickCount++;
      if (MusicAdapter.this.clickCount == 3)
      {
        MusicAdapter.this.clickCount = 0;
        ((MainActivity)MusicAdapter.this.context).showInterstitial(new com.facebook.ads.i()
        {
          @Override
          public void c(com.facebook.ads.a_2 ad)
          {
          }

          @Override
          public void d(com.facebook.ads.a_2 ad)
          {
            ((MainActivity)MusicAdapter.this.context).onFacebookInterstitialDismissed();
          }

          @Override
          public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b_2 error)
          {
          }

          @Override
          public void a(com.facebook.ads.a_2 ad)
          {
          }

          @Override
          public void b(com.facebook.ads.a_2 ad)
          {
          }
        }
        , new AdListener()
        {
          @Override
          public void onAdClosed()
          {
            super.onAdClosed();
            ((MainActivity)MusicAdapter.this.context).onAdMobInterstitialClosed();
          }
        });
      }
    }
  }
}
