/*
 * Plays one video. onCreate reads the url and name extras, sets up the title bar and a VideoView
 * with media controls, then starts playback at once. The url passes through HttpUtil.targetUrl
 * before it becomes a Uri, and onDestroy stops playback.
 */
package com.zx.vlearning.activitys.knowledgebank.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.zx.vlearning.R;

/**
 * 视频播放：播放 url 指定的视频，标题为 name
 */
public class VideoPlayer extends BaseActivity implements View.OnClickListener {

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private VideoView videoView = null;

	private String url = null;
	private String name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		// Both extras stay null if absent; a null name leaves the title text empty.
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			name = intent.getStringExtra("name");
		}

		// initViews must run before initEvents and play, since both use the views it looks up.
		initViews();
		initEvents();
		play();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText(name);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and skips its completion listener.
				Toast.makeText(VideoPlayer.this, "视频播放失败！", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	private void play() {
		videoView.setVideoURI(Uri.parse(HttpUtil.targetUrl(url)));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player while the view still exists, before the base class tears
		// the activity down.
		videoView.stopPlayback();
		super.onDestroy();
	}

}
