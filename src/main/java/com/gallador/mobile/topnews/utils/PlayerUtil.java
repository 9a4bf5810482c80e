/*
 * Drives one shared Vitamio MediaPlayer that plays a news item's video into a SurfaceView, shows a
 * spinning indicator while loading, and keeps a SeekBar in step with playback. Callers set the
 * static mainContext, then call getInstance, then setup to bind the views and the clip, and then
 * play, pause, seekTo or stop. A VideoStatus value tracks the flow from stop to ready to preparing
 * to playing, and back and forth with pausing; the player callbacks for prepared, completion,
 * error and size change move it along. A one-second timer task posts to a Handler that maps the
 * playback position onto the SeekBar, and stop reports the seconds watched through UmengListener.
 */
package com.gallador.mobile.topnews.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.listener.UmengListener;

import io.vov.vitamio.MediaPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the listener for player and surface events, so the one instance receives
 * callbacks for whichever clip setup bound last.
 */
public class PlayerUtil
        implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "playUtils";
    private SurfaceHolder holder;
    private MediaPlayer mMediaPlayer;
    /**
     * Created on the first getInstance call and reused afterwards, so the player and the bound
     * views persist across setups.
     */
    private static PlayerUtil _playerUtil;

    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;

    private String url;

    private SurfaceView surfaceView;
    private ImageView imageView;
    private Animation animation;

    private Timer mTimer;
    private mTimerTask mTimerTask;
    private SeekBar skbProgress;

    /**
     * Must be set before the first getInstance call, because the constructor builds the
     * MediaPlayer with it; it is also used for toasts, the animation and analytics.
     */
    public static Context mainContext;

    /**
     * @desc 枚举视频播放状态
     * 
     */
    public enum VideoStatus {
        /*停止*/
        stop,
        /*就绪*/
        ready,
        /*准备播放*/
        preparing,
        /*正在播放*/
        playing,
        /*暂停*/
        pausing,
        /*缓冲中*/
        buffing
    };

    /**
     * Holds stop after construction; play, pause, setup and the callbacks all branch on it.
     */
    public VideoStatus currentStatus;

    private PlayerUtil() {
        mMediaPlayer = new MediaPlayer(mainContext);

        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);

        mMediaPlayer.setOnVideoSizeChangedListener(this);

        updateStatus(VideoStatus.stop);
    }

    public static PlayerUtil getInstance() {
        if (_playerUtil == null) {
            _playerUtil = new PlayerUtil();
        }
        return _playerUtil;
    }

    private NewsBean news;

    /**
     * 
     * @desc 初始化视频控件
     * @param indicator progress框
     * @param surfaceView 视频surfaceView
     * @param progress 播放时的进度条
     * @param mNews 要播放的新闻
     */
    public void setup(ImageView indicator, SurfaceView surfaceView, SeekBar progress, NewsBean mNews) {
        // A second setup while a clip is still preparing is ignored, so the pending prepareAsync
        // keeps its views and URL.
        if (currentStatus == VideoStatus.preparing) {
            Log.e(TAG, "点的太快" + currentStatus);
            return;
        }

        // Detaches from the previous surface so its events no longer reach this instance.
        if (holder != null) {
            holder.removeCallback(this);
        }

        // Hides the old indicator and stops any current clip before imageView and news are
        // switched; stop still reads the old news for its analytics report.
        setProgressDisplay(false);
        stop();

        imageView = indicator;
        news = mNews;
        // Only the first URL is played; an empty list makes get(0) throw before the new views are
        // bound.
        url = news.getVideoUrls().get(0);

        this.surfaceView = surfaceView;
        this.skbProgress = progress;

        holder = this.surfaceView.getHolder();
        holder.addCallback(this);

        holder.setFormat(PixelFormat.RGBA_8888);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mMediaPlayer.setDisplay(holder);
        
        // A daemon timer, so its thread does not keep the process alive; play schedules progress
        // tasks on it.
        mTimer = new Timer(true);
        updateStatus(VideoStatus.ready);
    }

    
    public void play() {
        // Clears the size and ready flags left by any earlier clip before the branches below run.
        doCleanUp();
        // From ready, the clip is loaded asynchronously and onPrepared starts it; from pausing,
        // playback resumes directly; in any other state only the cleanup runs.
        if (currentStatus == VideoStatus.ready) {
            try {
                updateStatus(VideoStatus.preparing);
                setProgressDisplay(true);
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
                // A failing setDataSource or prepareAsync is routed to onError, which sets stop
                // and shows a toast.
                onError(mMediaPlayer, 0, 0);
            }
            mTimerTask = new mTimerTask();
            // Runs at once and then every 1000 ms until stop cancels it.
            mTimer.schedule(mTimerTask, 0, 1000);
        } else if (currentStatus == VideoStatus.pausing) {
            mMediaPlayer.start();
            updateStatus(VideoStatus.playing);
        }
    }

    public void stop() {
        // Only the task is cancelled; the Timer stays so a later play can schedule a new task on
        // it.
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
        }
        
        // Seconds watched are reported only when the player is playing at this point.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            if (startDate != null) {
                endDate = new Date(System.currentTimeMillis());
                // The cast applies to the millisecond difference and the division truncates, so
                // 65,400 ms gives 65 seconds.
                sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
                listener = new UmengListener();
                map = new HashMap<String, String>();

                // Fields of the current news item are sent as strings; numeric ones are converted
                // by joining them with an empty string.
                map.put("contenttype", news.getContentType()
                        + "");
                map.put("FromId", news.getFromId()
                        + "");
                map.put("FromName", news.getFromName()
                        + "");
                map.put("PlatformId", ""
                        + news.getPlatformId());
                map.put("PlatformName", news.getPlatformName());

                listener.videostayTimeListener(mainContext, sec, map);
            }
        }
        // reset() returns the player to idle, also after a clip that finished or failed.
        mMediaPlayer.reset();
        doCleanUp();
        updateStatus(VideoStatus.stop);
    }

    /**
     * Returns true only when it actually paused a playing clip; a later play resumes from pausing.
     */
    public boolean pause() {
        if (currentStatus == VideoStatus.playing) {
            mMediaPlayer.pause();
            updateStatus(VideoStatus.pausing);
            return true;
        }
        return false;
    }

    /**
     * onPrepared sets startDate and stop reads it to time the viewing.
     */
    private static Date startDate, endDate;
    private UmengListener listener;
    private HashMap<String, String> map;
    int sec;

    /**
     * 准备 开始播放
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // onVideoSizeChanged checks this flag together with the known video size.
        mIsVideoReadyToBePlayed = true;
        setProgressDisplay(false);
        updateStatus(VideoStatus.playing);
        // Uses the size recorded by onVideoSizeChanged; if that has not fired since the last
        // doCleanUp, both values are 0.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        startDate = new Date(System.currentTimeMillis());

        mediaplayer.start();

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When the clip finishes, the status returns to stop without a reset, and
        // VideoAdapter.stopPlayer is called with 1.
        updateStatus(VideoStatus.stop);
        setProgressDisplay(false);

        VideoAdapter.stopPlayer(1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any error, including one forwarded by play, ends in stop status and a short toast; false
        // is handed back to the player.
        updateStatus(VideoStatus.stop);
        Toast.makeText(mainContext, "网络异常!", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are logged and ignored, which leaves the last valid size and the flags
        // unchanged.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        // When the clip is prepared and its size is known, play() runs; from playing status, play
        // only clears the flags through doCleanUp.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            play();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");

    }

    /**
     * 设置视频动画
     * 
     * @param display 是否显示
     */
    private void setProgressDisplay(Boolean display) {

        // There is nothing to show before setup has bound an indicator.
        if (imageView != null) {
            // The rotate animation is loaded once and reused for every indicator.
            if (animation == null) {
                LinearInterpolator lir = new LinearInterpolator();
                animation = AnimationUtils.loadAnimation(mainContext, R.anim.rotate);
                animation.setInterpolator(lir);
            }
            if (display) {
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(animation);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                imageView.clearAnimation();
            }
        }
    }

    /**
     * 改变状态
     * 
     * @param newStatus 新状态
     * @return boolean
     */
    private boolean updateStatus(VideoStatus newStatus) {
        // Returns whether the value changed; the new status is stored either way.
        boolean statusChanged = newStatus != currentStatus;
        currentStatus = newStatus;
        return statusChanged;
    }

    /**
     * 清空状态信息
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Runs on the Timer thread, so it only posts a message and leaves the SeekBar work to the
     * Handler below.
     */
    class mTimerTask extends TimerTask {

        @Override
        public void run() {
            // Skips updates while the user holds the SeekBar, so a drag is not overwritten.
            if (mMediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that created this
     * instance.
     */
    Handler handleProgress = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mMediaPlayer != null) {
                int position = (int) mMediaPlayer.getCurrentPosition();
                int duration = (int) mMediaPlayer.getDuration();
                // A zero duration is skipped, which avoids dividing by zero.
                if (duration > 0) {
                    // 计算进度（获取进度条最大刻度*当前音乐播放位置 / 当前音乐时长）
                    long pos = skbProgress.getMax() * position / duration;
                    // Example: with max 100, position 30000 and duration 120000, the result is
                    // 100*30000/120000 = 25.
                    skbProgress.setProgress((int) pos);
                }
            }

        }

    };

    /**
     * 当用户将滑动快进的时候，通过计算百分比来获得视频当前长度
     * 
     * @param processValue
     */
    public void seekTo(int processValue) {
        // 根据进度条位置计算播放位置（进度条当前刻度*视频时长 / 进度条最大刻度）
        long pos = processValue * mMediaPlayer.getDuration() / skbProgress.getMax();
        // 设置当前播放的位置
        mMediaPlayer.seekTo(pos);
    }

    /*获取当前播放长度*/
    public long getCurrentPosition() {
        // Reads the player directly, without regard to currentStatus.
        return mMediaPlayer.getCurrentPosition();
    }

    /*是否正在播放*/
    public boolean isPlaying() {
        // Reports the tracked status, so a clip that is paused, preparing or completed reads
        // false.
        return currentStatus == VideoStatus.playing ? true : false;
    }

}
