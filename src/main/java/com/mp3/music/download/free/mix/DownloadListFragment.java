/*
 * Shows downloaded songs in a grid with two columns in landscape and one otherwise, and puts newly
 * finished downloads at its top. The receiver is registered with the activity in onCreate and
 * unregistered in onDestroy. When a broadcast matches, it resolves the download's file through
 * DownloadManager, checks the file name's suffix and posts the new item through handler, which
 * inserts it first in the adapter and refreshes the list.
 */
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DownloadListFragment extends Fragment
{
  private MusicAdapter adapter;
  private DownloadManager downloadManager;
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (StringCipher.decrypt("").equals(intent.getAction()))
      {
        long downloadId = intent.getExtras().getLong(StringCipher.decrypt(""));
        Uri fileUri = DownloadListFragment.this.downloadManager.getUriForDownloadedFile(downloadId);
        // A download that did not finish successfully gives a null Uri, so nothing is added.
        if (fileUri != null)
        {
          final String path = fileUri.getPath();
          // The title is the text between the last occurrence of one marker and the last
          // occurrence of another, and the item is kept only when the part after the final marker
          // matches the expected suffix.
          if (path.lastIndexOf(StringCipher.decrypt("")) != -1)
          {
            final String title = path.substring(path.lastIndexOf(StringCipher.decrypt("")) + 1, path.lastIndexOf(StringCipher.decrypt("")));
            if (path.substring(path.lastIndexOf(StringCipher.decrypt("")) + 1).equals(StringCipher.decrypt("")))
              DownloadListFragment.this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  DownloadListFragment.this.adapter.addSongToTop(new MusicItem(title, path));
                  DownloadListFragment.this.adapter.notifyDataSetChanged();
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
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    // Relies on layoutManager from onCreateView; the span count is recomputed for the new
    // orientation and a layout is requested so the grid redraws.
    this.recyclerView.invalidateItemDecorations();
    this.layoutManager.setSpanCount(getSpanCount(getActivity()));
    this.layoutManager.requestLayout();
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.downloadManager = ((DownloadManager)getActivity().getSystemService(AesDecryptor.decrypt("")));
    getActivity().registerReceiver(this.downloadReceiver, new IntentFilter(AesDecryptor.decrypt("")));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = inflater.inflate(R.layout.fragment_download, container, false);
    this.recyclerView = view.findViewById(R.id.recyclerview);
    // The adapter outlives the view, so a recreated view keeps the loaded list; only the first
    // creation starts the scan in the adapter's constructor.
    if (this.adapter == null)
      this.adapter = new MusicAdapter(getActivity());
    this.recyclerView.setVisibility(View.VISIBLE);
    this.layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getActivity()));
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setHasFixedSize(true);
    return view;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registration in onCreate so broadcasts stop reaching the receiver once the
    // fragment is destroyed.
    getActivity().unregisterReceiver(this.downloadReceiver);
  }
}
