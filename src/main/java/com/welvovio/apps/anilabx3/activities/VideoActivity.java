package com.welvovio.apps.anilabx3.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.welvovio.api.shikimori.model.anime.media.Video;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.adapters.VideoAdapter;

import java.util.List;

import defpackage.BaseActivity;

/**
 * A title's videos, from the extra "videos_list" (a List of Video); a tap asks the phone to open the video's player
 * page.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.details_videos);
        VideoAdapter adapter = new VideoAdapter(this, (List<Video>) getIntent().getSerializableExtra("videos_list"));
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getPlayerUrl()))));
    }
}
