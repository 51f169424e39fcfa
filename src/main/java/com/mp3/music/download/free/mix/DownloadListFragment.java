package com.mp3.music.download.free.mix;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.l;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DownloadListFragment extends l
{
  private MusicAdapter adapter;
  private DownloadManager downloadManager;
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (StringDecoder.decrypt("").equals(intent.getAction()))
      {
        long downloadId = intent.getExtras().getLong(StringDecoder.decrypt(""));
        Uri fileUri = DownloadListFragment.this.downloadManager.getUriForDownloadedFile(downloadId);
        if (fileUri != null)
        {
          final String path = fileUri.getPath();
          if (path.lastIndexOf(StringDecoder.decrypt("")) != -1)
          {
            final String title = path.substring(path.lastIndexOf(StringDecoder.decrypt("")) + 1, path.lastIndexOf(StringDecoder.decrypt("")));
            if (path.substring(path.lastIndexOf(StringDecoder.decrypt("")) + 1).equals(StringDecoder.decrypt("")))
              DownloadListFragment.this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  DownloadListFragment.this.adapter.addSongToTop(new MusicItem(title, path));
                  DownloadListFragment.this.adapter.c();
                }
              });
          }
        }
      }
    }
  };
  private Handler handler = new Handler();
  private GridLayoutManager layoutManager;
  private RecyclerView recyclerView;

  private int getSpanCount(Context context)
  {
    return context.getResources().getConfiguration().orientation == 2 ? 2 : 1;
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    this.recyclerView.c();
    this.layoutManager.a(getSpanCount(g()));
    this.layoutManager.n();
  }

  @Override
  public void a(Bundle bundle)
  {
    super.a(bundle);
    this.downloadManager = ((DownloadManager)g().getSystemService(AesDecryptor.decrypt("")));
    g().registerReceiver(this.downloadReceiver, new IntentFilter(AesDecryptor.decrypt("")));
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = inflater.inflate(R.layout.fragment_download, container, false);
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.recyclerview));
    if (this.adapter == null)
      this.adapter = new MusicAdapter(g());
    this.recyclerView.setVisibility(0);
    this.layoutManager = new GridLayoutManager(g(), getSpanCount(g()));
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setHasFixedSize(true);
    return view;
  }

  @Override
  public void q()
  {
    super.q();
    g().unregisterReceiver(this.downloadReceiver);
  }
}
