/*
 * Runs the video channel and the video screen under Robolectric against the server from
 * TestSupport.startServer, with the shadow media player told about each clip the server lists.
 * Both tests read PlayerUtil.getInstance(), so every screen shares one player, and its
 * currentStatus and isPlaying reflect whichever screen acted last. Waits go through
 * TestSupport.waitFor with a millisecond limit and are asserted true, so running past the limit
 * fails the test.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.VideoDetailActivity;
import com.gallador.mobile.topnews.utils.PlayerUtil;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video channel (VideoAdapter rows played in place through PlayerUtil) and the video screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The stand-in server's clips, as the device's media player would find them.
        for (String clip : new String[] {"carrier", "helicopter", "parade"}) {
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 100 ms; the shadow
            // player only knows data sources registered here, and the 60 s length is what the 61 s
            // idle in videoScreen runs past.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://img.news-service.example/video/" + clip + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
    }

    /** Channel 6: play in the row, stop when the page changes; a row tap opens the video screen. */
    @Test
    public void videoChannel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
        // Index 5 is the sixth tab, which is the channel 6 named in the test's comment.
        assertEquals("视频", ((TextView) tabs.getChildAt(5)).getText().toString());
        tabs.getChildAt(5).performClick();
        // Every list in the window is searched, because the pager can hold more than one page's
        // list and only the video page has the row.
        ListView list = waitForVideos(TestSupport.lists(main.getWindow().getDecorView()));
        int position = TestSupport.row(list, "视频：航母编队出海");
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; for example, position 7 with position 3 at the top gives child 4.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(R.id.video_play).performClick();
        assertTrue(VideoAdapter.isexcuted);
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_surface).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_image).getVisibility());
        // The player prepares after the 100 ms delay set in setUp, so playing is polled for up to
        // 5000 ms rather than checked at once.
        assertTrue(TestSupport.waitFor(() -> PlayerUtil.getInstance().isPlaying(), 5000));
        TestSupport.shot(main, "video-channel");

        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(0);
        // settle gives the page change 300 ms to reach the adapter before the player state and the
        // row's views are checked.
        TestSupport.settle(300);
        assertEquals(PlayerUtil.VideoStatus.stop, PlayerUtil.getInstance().currentStatus);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.video_surface).getVisibility());

        // The row view is passed with its position as both position and id; the started intent
        // must name VideoDetailActivity and carry the row's NewsBean under "news".
        list.performItemClick(row, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("视频：航母编队出海", ((NewsBean) intent.getSerializableExtra("news")).getTitle());
    }

    /** The video screen plays the first URL, pauses and goes on, stops when left; without a video it says so. */
    @Test
    public void videoScreen() throws Exception {
        // A bean with a single URL in VideoUrls; the screen is expected to start playing it
        // without any tap.
        NewsBean news = NewsBean.parse(new JSONObject().put("Title", "视频：直升机夜间训练").put("ContentType", 13)
                .put("VideoUrls", new JSONArray().put("http://img.news-service.example/video/helicopter.mp4")));
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("news", news)).setup();
        Activity screen = controller.get();
        Button play = (Button) screen.findViewById(R.id.video_play);
        assertTrue(TestSupport.waitFor(() -> PlayerUtil.getInstance().isPlaying(), 5000));
        assertEquals("暂停", play.getText().toString());
        TestSupport.shot(screen, "video-screen");
        // One button both pauses and resumes: it reads 暂停 while playing and 播放 while paused.
        play.performClick();
        assertEquals(PlayerUtil.VideoStatus.pausing, PlayerUtil.getInstance().currentStatus);
        assertEquals("播放", play.getText().toString());
        play.performClick();
        assertTrue(PlayerUtil.getInstance().isPlaying());
        // The clip plays to its end; the next video still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s is one second past the 60000 ms duration, so the shadow player completes the clip
        // and the status becomes stop.
        assertEquals(PlayerUtil.VideoStatus.stop, PlayerUtil.getInstance().currentStatus);
        // This bean has no Title, only VideoUrls, and it still plays on the shared player.
        Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("news", NewsBean.parse(new JSONObject()
                .put("VideoUrls", new JSONArray().put("http://img.news-service.example/video/parade.mp4"))))).setup();
        assertTrue(TestSupport.waitFor(() -> PlayerUtil.getInstance().isPlaying(), 5000));
        // Pausing the first screen's controller stops the shared player, even though the second
        // screen started the clip now playing.
        controller.pause();
        assertEquals(PlayerUtil.VideoStatus.stop, PlayerUtil.getInstance().currentStatus);

        // A bean with no VideoUrls must play nothing and show the toast instead.
        Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("news",
                NewsBean.parse(new JSONObject().put("Title", "无视频")))).setup();
        assertEquals("没有可播放的视频", ShadowToast.getTextOfLatestToast());
    }

    private static ListView waitForVideos(List<ListView> lists) {
        // A one-element array lets the lambda store its result, since a lambda may only capture
        // effectively final locals.
        ListView[] found = new ListView[1];
        assertTrue(TestSupport.waitFor(() -> {
            for (ListView list : lists) {
                // Only a position above 0 counts as found; when several lists match, the last one
                // scanned is kept.
                if (TestSupport.row(list, "视频：航母编队出海") > 0) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }
}
