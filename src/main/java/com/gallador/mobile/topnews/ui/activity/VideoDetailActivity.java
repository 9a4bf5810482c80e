/*
 * Plays a NewsBean's video, passed in as "news", through the shared PlayerUtil instance. onCreate
 * gives PlayerUtil the application context, binds the views, stops whatever the player was doing
 * and starts play(). The play button toggles: a successful pause() shows "播放", otherwise play()
 * resumes or sets the player up again. Releasing the seek bar seeks only while a clip is playing
 * or paused. onPause stops the player, so leaving the screen ends playback.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.PlayerUtil;

/**
 * 视频详情：标题和视频，播放/暂停与进度条，经PlayerUtil播放NewsBean的第一个视频地址
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
	NewsBean news;
	SurfaceView video_surface;
	ImageView video_progress;
	SeekBar video_seekbar;
	Button video_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// The extra must be present, because initView reads its title straight away.
		news = (NewsBean) getIntent().getSerializableExtra("news");
		PlayerUtil.mainContext = getApplicationContext();
		initView();
		// A clip another screen left paused is not resumed here.
		PlayerUtil.getInstance().stop();
		play();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(news.getTitle());
		video_surface = (SurfaceView) findViewById(R.id.video_surface);
		video_progress = (ImageView) findViewById(R.id.video_progress);
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		video_play = (Button) findViewById(R.id.video_play);
		video_play.setOnClickListener(this);
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PlayerUtil player = PlayerUtil.getInstance();
				// Seeking happens only with a clip that is playing or paused; releasing the bar at
				// other times changes nothing in the player.
				if (player.isPlaying() || player.currentStatus == PlayerUtil.VideoStatus.pausing) {
					player.seekTo(seekBar.getProgress());
				}
			}
		});
	}

	private void play() {
		// A null or empty URL list ends here, before the player is touched.
		if (news.getVideoUrls() == null || news.getVideoUrls().size() == 0) {
			Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
			return;
		}
		PlayerUtil player = PlayerUtil.getInstance();
		// A paused clip resumes; otherwise the player is set up for this news item first.
		if (player.currentStatus != PlayerUtil.VideoStatus.pausing) {
			// setup gets the progress image, surface and seek bar to drive, along with the news
			// item.
			player.setup(video_progress, video_surface, video_seekbar, news);
		}
		player.play();
		video_play.setText("暂停");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.video_play:
			// The label follows pause()'s result; when it returns false, play() either resumes a
			// paused clip or sets the player up again.
			if (PlayerUtil.getInstance().pause()) {
				video_play.setText("播放");
			} else {
				play();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlayerUtil.getInstance().stop();
		// After the stop, the label offers play again, so the next tap goes through play().
		video_play.setText("播放");
	}

	@Override
	protected String getPageName() {
		return "VideoDetailActivity";
	}
}
