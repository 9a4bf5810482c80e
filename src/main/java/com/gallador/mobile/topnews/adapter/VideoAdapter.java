package com.gallador.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.PlayerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video channel's rows: title, cover image and a play button. Play plays the row's video in
 * place through PlayerUtil; only one row plays at a time. Other items (the "tap to refresh" marker)
 * show as a refresh bar.
 */
public class VideoAdapter extends BaseAdapter {
	/** The playing row: its position in the list and its views. Empty when nothing plays. */
	public static Map<Integer, ViewHolder> playViewMap = new ConcurrentHashMap<Integer, ViewHolder>();
	/** True from a play tap until stopPlayer. */
	public static volatile boolean isexcuted = false;

	Activity activity;
	LayoutInflater inflater;
	ArrayList<Object> newsList;
	int screenWidth;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public VideoAdapter(Activity activity, ArrayList<Object> list, int screenWidth) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		newsList = list;
		this.screenWidth = screenWidth;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setList(ArrayList<Object> list) {
		newsList = list;
		notifyDataSetChanged();
	}

	/**
	 * Stops the playing video, if any, and puts its row back to the cover image. type tells why:
	 * 0 when the list changes under it (page switch, scroll, refresh), 1 when the list is left or
	 * the clip has ended; both stop alike. It may be called from any thread.
	 */
	public static void stopPlayer(int type) {
		if (!isexcuted) {
			return;
		}
		isexcuted = false;
		PlayerUtil.getInstance().stop();
		final List<ViewHolder> holders = new ArrayList<ViewHolder>(playViewMap.values());
		playViewMap.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ViewHolder holder : holders) {
					showCover(holder);
				}
			}
		});
	}

	private static void showCover(ViewHolder holder) {
		holder.item_image.setVisibility(View.VISIBLE);
		holder.video_play.setVisibility(View.VISIBLE);
		holder.video_surface.setVisibility(View.GONE);
		holder.video_seekbar.setVisibility(View.GONE);
		holder.video_seekbar.setProgress(0);
		holder.video_loading.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder mHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_video, null);
			mHolder = new ViewHolder();
			mHolder.layout_refersh = (TextView) view.findViewById(R.id.layout_refersh);
			mHolder.video_layout = (LinearLayout) view.findViewById(R.id.video_layout);
			mHolder.item_title = (TextView) view.findViewById(R.id.item_title);
			mHolder.video_frame = (FrameLayout) view.findViewById(R.id.video_frame);
			mHolder.item_image = (ImageView) view.findViewById(R.id.item_image);
			mHolder.video_surface = (SurfaceView) view.findViewById(R.id.video_surface);
			mHolder.video_play = (TextView) view.findViewById(R.id.video_play);
			mHolder.video_loading = (ImageView) view.findViewById(R.id.video_loading);
			mHolder.video_seekbar = (SeekBar) view.findViewById(R.id.video_seekbar);
			mHolder.item_source = (TextView) view.findViewById(R.id.item_source);
			// 16:9 over the row's width.
			mHolder.video_frame.getLayoutParams().height = screenWidth * 9 / 16;
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		Object o = newsList.get(position);
		if (!(o instanceof NewsBean)) {
			mHolder.layout_refersh.setVisibility(View.VISIBLE);
			mHolder.video_layout.setVisibility(View.GONE);
			return view;
		}
		mHolder.layout_refersh.setVisibility(View.GONE);
		mHolder.video_layout.setVisibility(View.VISIBLE);
		final NewsBean news = (NewsBean) o;
		mHolder.item_title.setText(news.getTitle());
		mHolder.item_source.setText(news.getFromName());
		// A recycled row keeps its playing look only if it is still the playing row.
		if (playViewMap.get(position) != mHolder) {
			showCover(mHolder);
		}
		List<String> pics = news.getPicList();
		if (pics != null && pics.size() > 0
				&& (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode)) {
			imageLoader.displayImage(pics.get(0), mHolder.item_image, options);
		}

		mHolder.video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news.getVideoUrls() == null || news.getVideoUrls().isEmpty()) {
					return;
				}
				stopPlayer(0);
				// The player is built on first use with this context.
				PlayerUtil.mainContext = activity.getApplicationContext();
				mHolder.item_image.setVisibility(View.GONE);
				mHolder.video_play.setVisibility(View.GONE);
				mHolder.video_surface.setVisibility(View.VISIBLE);
				mHolder.video_seekbar.setVisibility(View.VISIBLE);
				PlayerUtil player = PlayerUtil.getInstance();
				player.setup(mHolder.video_loading, mHolder.video_surface,
						mHolder.video_seekbar, news);
				player.play();
				playViewMap.put(position, mHolder);
				isexcuted = true;
			}
		});
		// A tap on the playing video pauses it, the next tap goes on.
		mHolder.video_surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerUtil player = PlayerUtil.getInstance();
				if (!player.pause()) {
					player.play();
				}
			}
		});
		mHolder.video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PlayerUtil.getInstance().seekTo(seekBar.getProgress());
			}
		});
		return view;
	}

	public static class ViewHolder {
		TextView layout_refersh;
		LinearLayout video_layout;
		TextView item_title;
		FrameLayout video_frame;
		ImageView item_image;
		SurfaceView video_surface;
		TextView video_play;
		ImageView video_loading;
		SeekBar video_seekbar;
		TextView item_source;
	}
}
