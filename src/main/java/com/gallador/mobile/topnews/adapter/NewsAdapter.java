/*
 * Turns a mixed list of news articles, refresh markers and three kinds of native ad objects into
 * list rows that all share one inflated layout, switching sections of that layout on or off for
 * each item type. getView recycles rows through ViewHolder, repaints day or night colors on every
 * bind, and loads pictures through the shared ImageLoader only on Wi-Fi or when picture mode is
 * on; otherwise it shows a text-only section instead. Each row's holder and the adapter itself
 * subscribe to EventBus, so a ThemeChangedEvent repaints visible rows and the per-item popup
 * without a rebind. The popup's dislike action reports the article through UserApi and removes it
 * from the list. Every bound article passes through postArticle, which records first sightings in
 * two static lists shared by every adapter instance.
 */
package com.gallador.mobile.topnews.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobad.feeds.NativeResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.adbean.GalladorADBean;
import com.gallador.mobile.topnews.api.bean.ListRefershItem;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.config.ImageShowType;
import com.gallador.mobile.topnews.config.NewsMark;
import com.gallador.mobile.topnews.config.NewsSourceType;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.ui.fragment.NewsFragment;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the caller's list reference rather than a copy: setList swaps it, and the popup's dislike
 * action removes from it in place, so the owner of the list sees that removal too.
 */
public class NewsAdapter extends BaseAdapter {

	/**
	 * Built from the activity in the constructor and used both for row layouts and for the popup
	 * layout.
	 */
	LayoutInflater inflater = null;
	/**
	 * Static so that the static nested ViewHolder can reach resources when it repaints; each new
	 * adapter overwrites it for every instance.
	 */
	static Activity activity;
	private ArrayList<Object> newsList;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so code that
	 * runs later (attach listeners) captures its own final copy instead of reading this field.
	 */
	ViewHolder mHolder;
	/**
	 * ImageLoader.getInstance returns the process-wide loader; the library requires it to have
	 * been configured with init before displayImage runs, or displayImage throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * The 480 is only a starting value; the constructor replaces it with the screen width in
	 * pixels, and every computed picture size below is derived from it.
	 */
	protected int imgWidth = 480;

	/**
	 * Static, so shared by every adapter: each article id enters it at most once (see
	 * postArticle), which makes it the record of what has already been seen.
	 */
	public static List<NewsBean> exposureList = new ArrayList<NewsBean>();
	/**
	 * Receives the same beans as exposureList at the same moment; both lists grow only through
	 * postArticle.
	 */
	public static List<NewsBean> postList = new ArrayList<NewsBean>();
	/**
	 * Guards the check-then-add in postArticle so the scan and the two appends happen as one step
	 * for callers that synchronize on this lock.
	 */
	private Object exposureLock = new Object();
	/**
	 * Read once while the adapter is being constructed; a value of zero switches postArticle's
	 * recording off for the adapter's whole life.
	 */
	private int postArticleNum = OnLineConfigs.getInstance(activity).getPostArticleNum();

	/**
	 * Order matters here: inflater must exist before initPopWindow inflates the popup, and the
	 * popup views must exist before register, because a ThemeChangedEvent delivered to
	 * onEventMainThread writes to them.
	 */
	public NewsAdapter(Activity activity, ArrayList<Object> list) {
		NewsAdapter.activity = activity;
		inflater = LayoutInflater.from(activity);
		newsList = list;
		// Memory and disk caching avoid refetching as rows scroll; ImageScaleType.NONE decodes at
		// full size, RGB_565 halves the memory per pixel compared with ARGB_8888 (2 bytes instead
		// of 4), and resetViewBeforeLoading is off, which is why getView sets placeholders itself
		// before each load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).resetViewBeforeLoading(false)
				.build();
		// Display width in pixels, e.g. 1080 on a 1080-wide screen; all listener size math uses
		// this value.
		imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		initPopWindow();
		// Subscribes the adapter so its onEventMainThread repaints the shared popup when the theme
		// changes.
		EventBus.getDefault().register(this);
	}

	/**
	 * Replaces the backing list reference and redraws; a null list makes getCount report 0, so no
	 * rows are requested.
	 */
	public void setList(ArrayList<Object> mList) {
		newsList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; an index past the end of a non-empty list still
		// throws from List.get.
		if (newsList == null || newsList.size() == 0) {
			return null;
		}
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an item is removed by the dislike
		// action.
		return position;
	}

	/**
	 * Builds or reuses the row, repaints its theme, then picks one of five branches by the runtime
	 * class of the item; an item of any other class keeps whatever content the recycled row showed
	 * before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			// Inflating with a null parent means the root's layout_ attributes from XML are not
			// applied; the ListView supplies its own params.
			view = inflater.inflate(R.layout.list_item, null);
			mHolder = new ViewHolder();
			mHolder.layout_list = (RelativeLayout) view.findViewById(R.id.layout_list);
			mHolder.layout_refersh = (LinearLayout) view.findViewById(R.id.layout_refersh);
			mHolder.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
			mHolder.comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
			mHolder.item_title = (TextView) view.findViewById(R.id.item_title);
			mHolder.item_source = (TextView) view.findViewById(R.id.item_source);
			mHolder.list_item_local = (TextView) view.findViewById(R.id.list_item_local);
			mHolder.comment_count = (TextView) view.findViewById(R.id.comment_count);
			mHolder.publish_time = (TextView) view.findViewById(R.id.publish_time);
			mHolder.item_abstract = (TextView) view.findViewById(R.id.item_abstract);
			mHolder.alt_mark = (TextView) view.findViewById(R.id.alt_mark);
			mHolder.right_image = (ImageView) view.findViewById(R.id.right_image);
			mHolder.item_image_layout = (LinearLayout) view.findViewById(R.id.item_image_layout);
			mHolder.item_image_0 = (ImageView) view.findViewById(R.id.item_image_0);
			mHolder.item_image_1 = (ImageView) view.findViewById(R.id.item_image_1);
			mHolder.item_image_2 = (ImageView) view.findViewById(R.id.item_image_2);
			mHolder.large_image = (ImageView) view.findViewById(R.id.large_image);
			mHolder.ic_video = (ImageView) view.findViewById(R.id.ic_video);
			mHolder.large_layout = (RelativeLayout) view.findViewById(R.id.large_image_layout);
			mHolder.ic_large_video = (ImageView) view.findViewById(R.id.ic_large_video);
			mHolder.popicon = (ImageView) view.findViewById(R.id.popicon);
			mHolder.comment_content = (TextView) view.findViewById(R.id.comment_content);
			mHolder.right_padding_view = view.findViewById(R.id.right_padding_view);
			mHolder.layout_list_section = (LinearLayout) view.findViewById(R.id.layout_list_section);
			mHolder.section_text = (TextView) view.findViewById(R.id.section_text);
			mHolder.section_day = (TextView) view.findViewById(R.id.section_day);
			mHolder.section_divider = view.findViewById(R.id.section_divider);
			mHolder.item_divider = view.findViewById(R.id.item_divider);
			mHolder.bottom_divider = view.findViewById(R.id.bottom_divider);
			// 无图模式
			mHolder.article_layout_ni = (LinearLayout) view.findViewById(R.id.article_layout_ni);
			mHolder.item_title_ni = (TextView) view.findViewById(R.id.item_title_ni);
			mHolder.item_abstract_ni = (TextView) view.findViewById(R.id.item_abstract_ni);
			mHolder.alt_mark_ni = (TextView) view.findViewById(R.id.alt_mark_ni);
			mHolder.item_source_ni = (TextView) view.findViewById(R.id.item_source_ni);
			mHolder.comment_count_ni = (TextView) view.findViewById(R.id.comment_count_ni);
			mHolder.publish_time_ni = (TextView) view.findViewById(R.id.publish_time_ni);
			mHolder.popicon_ni = (ImageView) view.findViewById(R.id.popicon_ni);
			// A row's holder is on the bus while the row is in a window, so rows on screen repaint
			// on ThemeChangedEvent without a rebind, and the rows of a closed screen leave the bus.
			final ViewHolder holder = mHolder;
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					EventBus.getDefault().register(holder);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					EventBus.getDefault().unregister(holder);
				}
			});
			// The tag carries the holder so a recycled convertView skips all the findViewById
			// lookups above.
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Theme colors are applied on every bind because a row that was off screen when the theme
		// changed had its holder off the bus and missed the event.
		if (!NewsApplication.getInstance().isNightModel) {
			mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
			mHolder.item_source.setTextColor(activity.getResources().getColor(R.color.item_time));
			mHolder.list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
			mHolder.comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
			mHolder.publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
			// setBackground exists only from API 16 (JELLY_BEAN); older devices take the
			// setBackgroundDrawable path with the same drawables.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
				mHolder.section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
				mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
				mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
			} else {
				mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
				mHolder.section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
				mHolder.right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action));
				mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
			}
		} else {
			mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.item_title_night));
			mHolder.item_source.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.comment_count.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.publish_time.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
				mHolder.section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night));
				mHolder.layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
				mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
				mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
			} else {
				mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
				mHolder.section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night));
				mHolder.layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
				mHolder.right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
				mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
			}
		}
		// Guards against a position beyond the current list size; in that case the row is returned
		// with only its theme repainted.
		if (newsList.size() > position) {
			if (newsList.get(position) instanceof NewsBean) {
				// Each branch first resets the three top sections because the recycled row may
				// have been any other item type before.
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				mHolder.article_layout_ni.setVisibility(View.GONE);
				final NewsBean news = (NewsBean) newsList.get(position);
				// Called on every bind, including re-binds while scrolling; postArticle itself
				// drops ids it has already recorded.
				postArticle(news);
				mHolder.item_title.setText(news.getTitle());
				mHolder.item_title_ni.setText(news.getTitle());
				// Thread items show the publisher in the picture layout but the fromName in the
				// text-only layout; any other source type leaves whatever source text the recycled
				// row held.
				if (news.getSourceType() == NewsSourceType.News) {
					mHolder.item_source.setText(news.getFromName());
					mHolder.item_source_ni.setText(news.getFromName());
				} else if (news.getSourceType() == NewsSourceType.Thread) {
					mHolder.item_source.setText(news.getPublisherName());
					mHolder.item_source_ni.setText(news.getFromName());
				}

				// Placeholders are set before any load because the display options do not reset
				// views, so a recycled row would otherwise flash the previous item's pictures.
				mHolder.large_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_holder_listpage));
				mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_0.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				// A zero or negative count clears the text so a recycled row does not keep the
				// previous item's count label.
				if (news.getCommentNum() > 0) {
					mHolder.comment_count.setText("评论 " + news.getCommentNum());
					mHolder.comment_count_ni.setText("评论 " + news.getCommentNum());
				} else {
					mHolder.comment_count.setText("");
					mHolder.comment_count_ni.setText("");
				}
				// The formatter is created per bind; publish time is in seconds, so it is scaled
				// to milliseconds for Date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// If the getter returns an int, the 1000L promotes the product to long first;
				// 1,500,000,000 seconds times 1000 would overflow int.
				String date = sdf.format(new Date(news.getPublishTime() * 1000L));

				mHolder.publish_time.setVisibility(View.VISIBLE);
				// getDateDiff receives the formatted string built above, and appending "" turns
				// its result into the text to show.
				mHolder.publish_time.setText(DateTimeUtils.getDateDiff(date) + "");
				mHolder.publish_time_ni.setVisibility(View.VISIBLE);
				mHolder.publish_time_ni.setText(DateTimeUtils.getDateDiff(date) + "");
				mHolder.popicon.setVisibility(View.VISIBLE);
				mHolder.comment_count.setVisibility(View.VISIBLE);
				mHolder.popicon_ni.setVisibility(View.VISIBLE);
				mHolder.comment_count_ni.setVisibility(View.VISIBLE);
				mHolder.right_padding_view.setVisibility(View.VISIBLE);
				// The number of picture URLs chooses the layout: none hides all picture views, one
				// or two use a single picture, three or more use the three-thumbnail strip.
				List<String> imgUrlList = news.getPicList();

				if (imgUrlList == null || imgUrlList.size() == 0) {
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				} else {

					// Thumbnail listener: resizes the target ImageView to a fixed 96:65 box
					// derived from the screen width once the bitmap arrives.
					final ImageLoadingListener listener = new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null && cImageView != null) {
								int realwidth;
								// Integer division comes first: with imgWidth 1080, 1080/20 = 54,
								// times 6 = 324 wide, and 324*65/96 = 219 high.
								realwidth = imgWidth / 20 * 6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = realwidth * 65 / 96;
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					// Full-width listener: keeps the bitmap's own aspect ratio across the screen
					// width less 20 pixels.
					final ImageLoadingListener listener2 = new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								int realwidth;
								float height;
								realwidth = imgWidth - 20;
								cImageView.getLayoutParams().width = realwidth;
								// Height follows the bitmap's proportions: with imgWidth 1080 and
								// a 640x360 bitmap, width is 1060, the ratio is 0.5625, and the
								// height rounds 596.25 to 596.
								height = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
								cImageView.getLayoutParams().height = Math.round(realwidth * height);
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					// One or two URLs show only the first picture; the second URL, if present, is
					// not used.
					if (imgUrlList.size() < 3) {
						mHolder.item_image_layout.setVisibility(View.GONE);
						if (news.getIsLarge() == ImageShowType.Big) {
							mHolder.large_image.setVisibility(View.VISIBLE);
							mHolder.right_image.setVisibility(View.GONE);
							// Pictures load only on Wi-Fi or when picture mode is on; otherwise
							// the text-only section replaces the picture layout for this row.
							if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage(imgUrlList.get(0), mHolder.large_image, options,listener2);
								mHolder.article_layout_ni.setVisibility(View.GONE);
								mHolder.layout_list.setVisibility(View.VISIBLE);
							}else {
								mHolder.article_layout_ni.setVisibility(View.VISIBLE);
								mHolder.layout_list.setVisibility(View.GONE);
							}
							mHolder.popicon.setVisibility(View.VISIBLE);
							mHolder.comment_count.setVisibility(View.VISIBLE);
							mHolder.right_padding_view.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.VISIBLE);
							// The large video overlay goes with the large picture layout; ic_video
							// belongs to the right-hand thumbnail.
							if (news.getContentType() == NewsType.Video) {
								mHolder.ic_large_video.setVisibility(View.VISIBLE);
								mHolder.ic_video.setVisibility(View.GONE);
							} else {
								mHolder.ic_video.setVisibility(View.GONE);
								mHolder.ic_large_video.setVisibility(View.GONE);
							}
						} else {
							mHolder.large_image.setVisibility(View.GONE);
							mHolder.right_image.setVisibility(View.VISIBLE);
							if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage(imgUrlList.get(0), mHolder.right_image, options, listener);
								mHolder.article_layout_ni.setVisibility(View.GONE);
								mHolder.layout_list.setVisibility(View.VISIBLE);
							}else {
								mHolder.article_layout_ni.setVisibility(View.VISIBLE);
								mHolder.layout_list.setVisibility(View.GONE);
							}
							if (news.getContentType() == NewsType.Video) {
								mHolder.ic_video.setVisibility(View.VISIBLE);
								mHolder.ic_large_video.setVisibility(View.GONE);
							} else {
								mHolder.ic_large_video.setVisibility(View.GONE);
							}
							mHolder.large_layout.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						}
					} else {
						mHolder.large_image.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);
						mHolder.item_image_layout.setVisibility(View.VISIBLE);
						if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
							imageLoader.displayImage(imgUrlList.get(0), mHolder.item_image_0, options, listener);
							imageLoader.displayImage(imgUrlList.get(1), mHolder.item_image_1, options, listener);
							imageLoader.displayImage(imgUrlList.get(2), mHolder.item_image_2, options, listener);
							mHolder.article_layout_ni.setVisibility(View.GONE);
							mHolder.layout_list.setVisibility(View.VISIBLE);
						}else {
							mHolder.article_layout_ni.setVisibility(View.VISIBLE);
							mHolder.layout_list.setVisibility(View.GONE);
						}
					}
				}

				// Each mark sets a colored text badge on both layouts; General hides the badges
				// entirely.
				if (news.getMark() == NewsMark.General) {
					mHolder.alt_mark.setVisibility(View.GONE);
					mHolder.alt_mark_ni.setVisibility(View.GONE);
				} else if (news.getMark() == NewsMark.Recommend) {
					mHolder.alt_mark.setText("荐");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
					mHolder.alt_mark_ni.setText("荐");
					mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.Hot) {
					mHolder.alt_mark.setText("热");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_hot_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
					mHolder.alt_mark_ni.setText("热");
					mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_hot_background));
					mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.Choice) {
					mHolder.alt_mark.setText("精");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_jx_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
					mHolder.alt_mark_ni.setText("精");
					mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_jx_background));
					mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.Adv) {
					mHolder.alt_mark.setText("推广");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.AdvThread) {
					mHolder.alt_mark.setText("推广");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				} else {
					mHolder.alt_mark.setVisibility(View.GONE);
				}
				// An empty or null abstract hides both abstract views, so the rows shrink instead
				// of keeping stale text.
				if (!TextUtils.isEmpty(news.getNewsAbstract())) {
					mHolder.item_abstract.setVisibility(View.VISIBLE);
					mHolder.item_abstract.setText(news.getNewsAbstract());
					mHolder.item_abstract_ni.setVisibility(View.VISIBLE);
					mHolder.item_abstract_ni.setText(news.getNewsAbstract());
				} else {
					mHolder.item_abstract.setVisibility(View.GONE);
					mHolder.item_abstract_ni.setVisibility(View.GONE);
				}
				// These run after the picture branches, so the video icons chosen above always end
				// hidden on a news row.
				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);

				// The selected state of item_layout marks unread articles, letting the row's
				// background selector style them.
				if (!news.getReadStatus()) {
					mHolder.item_layout.setSelected(true);
				} else {
					mHolder.item_layout.setSelected(false);
				}
				// A fresh listener per bind captures this row's position for showPop.
				mHolder.popicon.setOnClickListener(new popAction(position));
				mHolder.popicon_ni.setOnClickListener(new popAction(position));
			} else if (newsList.get(position) instanceof ListRefershItem) {
				mHolder.layout_refersh.setVisibility(View.VISIBLE);
				mHolder.layout_list.setVisibility(View.GONE);
				mHolder.article_layout_ni.setVisibility(View.GONE);
				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);
			} else if (newsList.get(position) instanceof NativeResponse) {
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				mHolder.article_layout_ni.setVisibility(View.GONE);
				final NativeResponse ad = (NativeResponse) newsList.get(position);
				mHolder.item_title.setText(ad.getTitle());
				mHolder.item_title_ni.setText(ad.getTitle());
				// The main source line shows a download or view label from isDownloadApp, while
				// the text-only layout shows the ad title instead.
				mHolder.item_source.setText(ad.isDownloadApp() ? "下载" : "查看");
				mHolder.item_source_ni.setText(ad.getTitle());
				mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.comment_count.setText("");
				mHolder.publish_time.setVisibility(View.GONE);
				mHolder.popicon.setVisibility(View.GONE);
				mHolder.comment_count.setVisibility(View.VISIBLE);
				mHolder.right_padding_view.setVisibility(View.VISIBLE);
				// An empty image URL hides every picture view; otherwise the ad uses the
				// right-hand thumbnail.
				String imgUrl = ad.getImageUrl();

				if (!StringUtils.isEmpty(imgUrl)) {
					final ImageLoadingListener listener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								// Slightly narrower than the news thumbnail: 1080/21 = 51, times 6
								// = 306 wide, and 306*65/96 = 207 high.
								int realwidth = imgWidth / 21 * 6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = realwidth * 65 / 96;
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					mHolder.item_image_layout.setVisibility(View.GONE);
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.VISIBLE);
					// Both outcomes keep the picture layout visible for this ad type; without a
					// load the thumbnail keeps the placeholder set earlier.
					if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
						imageLoader.displayImage(imgUrl, mHolder.right_image, options, listener);
						mHolder.article_layout_ni.setVisibility(View.GONE);
						mHolder.layout_list.setVisibility(View.VISIBLE);
					} else {
						mHolder.article_layout_ni.setVisibility(View.GONE);
						mHolder.layout_list.setVisibility(View.VISIBLE);
					}

					mHolder.large_layout.setVisibility(View.GONE);

					mHolder.ic_large_video.setVisibility(View.GONE);
				} else {
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				}

				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);
				mHolder.alt_mark.setText("推广");
				mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark.setVisibility(View.VISIBLE);
				mHolder.alt_mark_ni.setText("推广");
				mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(ad.getDesc())) {
					mHolder.item_abstract.setVisibility(View.VISIBLE);
					mHolder.item_abstract.setText(ad.getDesc());
				} else {
					mHolder.item_abstract.setVisibility(View.GONE);
				}
				// Reports an impression to the ad object on every bind of this row, including
				// re-binds while scrolling.
				ad.recordImpression(view);
			} else if (newsList.get(position) instanceof NativeADDataRef) {
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				mHolder.article_layout_ni.setVisibility(View.GONE);
				final NativeADDataRef ad = (NativeADDataRef) newsList.get(position);
				mHolder.item_title.setText(ad.getTitle());
				mHolder.item_title_ni.setText(ad.getTitle());
				mHolder.item_source.setText(ad.isAPP() ? "下载" : "查看");
				mHolder.item_source_ni.setText(ad.isAPP() ? "下载" : "查看");
				mHolder.comment_count.setText("");
				mHolder.publish_time.setVisibility(View.GONE);
				mHolder.popicon.setVisibility(View.GONE);
				mHolder.comment_count.setVisibility(View.VISIBLE);
				mHolder.right_padding_view.setVisibility(View.VISIBLE);
				// With a URL the ad takes the full-width picture and, when pictures are off, falls
				// back to the text-only section like news rows do.
				String imgUrl = ad.getImgUrl();

				if (!StringUtils.isEmpty(imgUrl)) {
					final ImageLoadingListener listener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								int realwidth;
								float height;
								realwidth = imgWidth - 20;
								cImageView.getLayoutParams().width = realwidth;
								height = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
								cImageView.getLayoutParams().height = Math.round(realwidth * height);
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					mHolder.large_image.setVisibility(View.VISIBLE);
					mHolder.right_image.setVisibility(View.GONE);

					if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
						imageLoader.displayImage(imgUrl, mHolder.large_image, options, listener);
						mHolder.article_layout_ni.setVisibility(View.GONE);
						mHolder.layout_list.setVisibility(View.VISIBLE);
					} else {
						mHolder.article_layout_ni.setVisibility(View.VISIBLE);
						mHolder.layout_list.setVisibility(View.GONE);
					}

					mHolder.comment_count.setVisibility(View.VISIBLE);
					mHolder.right_padding_view.setVisibility(View.VISIBLE);
					mHolder.item_image_layout.setVisibility(View.GONE);
					mHolder.ic_video.setVisibility(View.GONE);
					mHolder.large_layout.setVisibility(View.VISIBLE);
				} else {
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				}

				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);
				mHolder.alt_mark.setText("推广");
				mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark.setVisibility(View.VISIBLE);
				mHolder.alt_mark_ni.setText("推广");
				mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				// Both branches leave item_abstract hidden; the description is only written into
				// the view.
				if (!TextUtils.isEmpty(ad.getDesc())) {
					mHolder.item_abstract.setVisibility(View.GONE);

					mHolder.item_abstract.setText(ad.getDesc());
				} else {
					mHolder.item_abstract.setVisibility(View.GONE);
				}
				// Reports exposure to the ad object on every bind of this row.
				ad.onExposured(view);
			} else if (newsList.get(position) instanceof GalladorADBean) {
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				mHolder.article_layout_ni.setVisibility(View.GONE);
				final GalladorADBean galladorAD = (GalladorADBean) newsList.get(position);
				mHolder.item_title.setText(galladorAD.Title);
				mHolder.item_title_ni.setText(galladorAD.Title);
				// EventType 1 shows the view label; every other value shows the download label.
				mHolder.item_source.setText(galladorAD.EventType == 1 ? "查看" : "下载");
				mHolder.item_source_ni.setText(galladorAD.EventType == 1 ? "查看" : "下载");
				mHolder.large_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_holder_listpage));
				mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_0.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.comment_count.setText("");
				// Only the text is cleared; publish_time keeps whatever visibility the recycled
				// row had.
				mHolder.publish_time.setText("");
				mHolder.popicon.setVisibility(View.GONE);
				mHolder.comment_count.setVisibility(View.VISIBLE);
				mHolder.right_padding_view.setVisibility(View.VISIBLE);
				List<String> imgUrlList = galladorAD.Images;
				if (imgUrlList == null || imgUrlList.size() == 0) {
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				} else {

					final ImageLoadingListener listener = new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null && cImageView != null) {
								int realwidth;
								realwidth = imgWidth / 20 * 6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = realwidth * 65 / 96;
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					ImageLoadingListener listener2 = new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								int realwidth;
								float height;
								realwidth = imgWidth - 20;
								cImageView.getLayoutParams().width = realwidth;
								height = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
								cImageView.getLayoutParams().height = Math.round(realwidth * height);
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					// In the one- or two-picture cases the picture layout stays visible and the
					// load is simply skipped when pictures are off, so the placeholder remains;
					// only the three-picture case switches to the text-only section.
					if (imgUrlList.size() < 3) {
						mHolder.item_image_layout.setVisibility(View.GONE);
						if (galladorAD.ShowType == ImageShowType.Big) {
							mHolder.large_image.setVisibility(View.VISIBLE);
							mHolder.right_image.setVisibility(View.GONE);
							if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage(imgUrlList.get(0), mHolder.large_image, options, listener2);
							}
							mHolder.popicon.setVisibility(View.GONE);
							mHolder.comment_count.setVisibility(View.VISIBLE);
							mHolder.right_padding_view.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						} else {
							mHolder.large_image.setVisibility(View.GONE);
							mHolder.right_image.setVisibility(View.VISIBLE);
							if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage(imgUrlList.get(0), mHolder.right_image, options, listener);
							}
							mHolder.ic_large_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						}
					} else {
						mHolder.large_image.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);
						mHolder.item_image_layout.setVisibility(View.VISIBLE);
						if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
							imageLoader.displayImage(imgUrlList.get(0), mHolder.item_image_0, options, listener);
							imageLoader.displayImage(imgUrlList.get(1), mHolder.item_image_1, options, listener);
							imageLoader.displayImage(imgUrlList.get(2), mHolder.item_image_2, options, listener);
							mHolder.article_layout_ni.setVisibility(View.GONE);
							mHolder.layout_list.setVisibility(View.VISIBLE);
						}else {
							mHolder.article_layout_ni.setVisibility(View.VISIBLE);
							mHolder.layout_list.setVisibility(View.GONE);
						}
					}
				}

				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);
				mHolder.alt_mark.setText("推广");
				mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark.setVisibility(View.VISIBLE);
				mHolder.alt_mark_ni.setText("推广");
				mHolder.alt_mark_ni.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark_ni.setVisibility(View.VISIBLE);
				// The description shows unless ShowType is Big and Images is non-null: e.g. Big
				// with no images shows it, Big with one image hides it, and a small type always
				// shows it.
				if (!TextUtils.isEmpty(galladorAD.Des)) {
					if (galladorAD.ShowType == ImageShowType.Big && (galladorAD.Images == null || galladorAD.Images.size() <= 0)) {
						mHolder.item_abstract.setVisibility(View.VISIBLE);
						mHolder.item_abstract.setText(galladorAD.Des);
					} else if (galladorAD.ShowType == ImageShowType.Big && galladorAD.Images.size() >= 0) {
						mHolder.item_abstract.setVisibility(View.GONE);
					} else {
						mHolder.item_abstract.setVisibility(View.VISIBLE);
						mHolder.item_abstract.setText(galladorAD.Des);
					}
				} else {
					mHolder.item_abstract.setVisibility(View.GONE);
				}
			}
		}
		// The same view instance comes back, reused or newly inflated, with its holder still in
		// the tag.
		return view;
	}

	/**
	 * Holds one row's views and repaints itself on theme change, since it is registered with
	 * EventBus while its row is in a window.
	 */
	public static class ViewHolder {

		TextView item_title;
		TextView item_title_ni;
		TextView item_abstract;
		TextView item_abstract_ni;
		TextView alt_mark;
		TextView alt_mark_ni;
		RelativeLayout layout_list;
		LinearLayout layout_refersh;
		LinearLayout item_layout;
		LinearLayout article_layout_ni;
		TextView item_source;
		TextView item_source_ni;
		TextView list_item_local;
		TextView comment_count;
		TextView comment_count_ni;
		TextView comment_content;
		TextView publish_time;
		ImageView right_image;
		ImageView ic_video;
		ImageView ic_large_video;
		RelativeLayout large_layout;
		TextView publish_time_ni;
		LinearLayout item_image_layout;
		ImageView large_image;
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
		ImageView popicon;
		ImageView popicon_ni;
		View right_padding_view;
		RelativeLayout comment_layout;
		LinearLayout layout_list_section;
		TextView section_text;
		TextView section_day;
		View section_divider;
		View item_divider;
		View bottom_divider;

		/**
		 * EventBus calls methods with this name on the main thread, so the view writes here are
		 * made on the UI thread even if the event was posted elsewhere.
		 */
		@SuppressLint("ResourceAsColor")
		public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
			if (!NewsApplication.getInstance().isNightModel) {
				item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
				item_source.setTextColor(activity.getResources().getColor(R.color.item_time));
				list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
				comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
				publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
				item_title_ni.setTextColor(activity.getResources().getColor(R.color.item_title));
				item_source_ni.setTextColor(activity.getResources().getColor(R.color.item_time));
				comment_count_ni.setTextColor(activity.getResources().getColor(R.color.item_time));
				publish_time_ni.setTextColor(activity.getResources().getColor(R.color.item_time));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
					section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
					layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
					right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
					item_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
					bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
					article_layout_ni.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
					// The text-only choice here uses the picMode flag and the cached
					// NewsApplication.mNetIsMobile flag, rather than querying Wi-Fi state as
					// getView does.
					if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
						article_layout_ni.setVisibility(View.VISIBLE);
						layout_list.setVisibility(View.GONE);
					}else {
						article_layout_ni.setVisibility(View.GONE);
						layout_list.setVisibility(View.VISIBLE);
					}
				} else {
					item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
					section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
					layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
					right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action));
					item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
					bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
					article_layout_ni.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
					if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
						article_layout_ni.setVisibility(View.VISIBLE);
						layout_list.setVisibility(View.GONE);
					}else {
						article_layout_ni.setVisibility(View.GONE);
						layout_list.setVisibility(View.VISIBLE);
					}
				}
			} else {
				item_title.setTextColor(activity.getResources().getColor(R.color.item_title_night));
				item_source.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				comment_count.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				publish_time.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				item_title_ni.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				item_source_ni.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				comment_count_ni.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				publish_time_ni.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night));
					layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
					item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					article_layout_ni.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
						article_layout_ni.setVisibility(View.VISIBLE);
						layout_list.setVisibility(View.GONE);
					}else {
						article_layout_ni.setVisibility(View.GONE);
						layout_list.setVisibility(View.VISIBLE);
					}
				} else {
					item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night));
					layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
					item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					article_layout_ni.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
						article_layout_ni.setVisibility(View.VISIBLE);
						layout_list.setVisibility(View.GONE);
					}else {
						article_layout_ni.setVisibility(View.GONE);
						layout_list.setVisibility(View.VISIBLE);
					}
				}
			}
			// A refresh marker row shows its marker alone, whatever the layout switch above chose.
			if (layout_refersh.getVisibility() == View.VISIBLE) {
				article_layout_ni.setVisibility(View.GONE);
				layout_list.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One popup serves every row; showPop reattaches its listeners each time so they act on the
	 * row that opened it last.
	 */
	private PopupWindow popupWindow;
	private ImageView btn_pop_close;
	private TextView tv_pop_dislike;
	private LinearLayout dislike;

	/**
	 * Builds the popup once at construction and keeps its inner views so onEventMainThread can
	 * restyle them later.
	 */
	private void initPopWindow() {
		View popView = inflater.inflate(R.layout.list_item_pop, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for setOutsideTouchable to let outside touches dismiss
		// the popup on older platform versions; a transparent one adds no visible frame.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
		btn_pop_close = (ImageView) popView.findViewById(R.id.btn_pop_close);
		tv_pop_dislike = (TextView) popView.findViewById(R.id.tv_pop_dislike);
		dislike = (LinearLayout) popView.findViewById(R.id.ll_pop_dislike);
	}

	/**
	 * Click handler for a row's popup icon, carrying the list position captured when the row was
	 * bound.
	 */
	public class popAction implements View.OnClickListener {
		int position;

		public popAction(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final int[] location = new int[2];
			// Screen coordinates of the icon's top-left corner, which showPop uses as the popup's
			// anchor point.
			v.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			showPop(v, x, y, position);
		}
	}

	/**
	 * Shows the shared popup at the given screen point, then rebinds its close and dislike actions
	 * to the position passed in.
	 */
	public void showPop(View parent, int x, int y, final int postion) {
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		// Focus and outside touch are set after showing, so update() is what applies them to the
		// window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.isShowing();
		btn_pop_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				popupWindow.dismiss();
			}
		});
		dislike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The bean is read and reported before the removal, since remove shifts every
				// later item down one index; the cast holds because only article rows get the
				// popup icon.
				disLikeOp((NewsBean) newsList.get(postion));
				newsList.remove(postion);
				notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Sends the article id and content type through UserApi; both callbacks are empty, so the
	 * result of the request has no effect on the list.
	 */
	public void disLikeOp(NewsBean news) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		UserApi.UserUninterested(news.getNewsId(), news.getContentType(), listener, errorListener);
	}

	/**
	 * Repaints the shared popup's text color, icons and backgrounds for the current theme; rows
	 * are repainted by their own holders.
	 */
	public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
		if (!NewsApplication.getInstance().isNightModel) {
			tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text));
			Drawable drawable = activity.getResources().getDrawable(R.drawable.listpage_more_dislike);
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set first or the icon has zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_pop_dislike.setCompoundDrawables(drawable, null, null, null);
			btn_pop_close.setImageResource(R.drawable.listpage_more_close);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
				btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
			} else {
				dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
				btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
			}
		} else {
			tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text_night));
			btn_pop_close.setImageResource(R.drawable.listpage_more_close_night);
			Drawable drawable = activity.getResources().getDrawable(R.drawable.listpage_more_dislike_night);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_pop_dislike.setCompoundDrawables(drawable, null, null, null);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
				btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
			} else {
				dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
				btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
			}
		}
	}

	/**
	 * Records an article the first time it is bound, but only when postArticleNum is non-zero and
	 * NewsFragment.scrollOver is set.
	 */
	public void postArticle(NewsBean newsbean) {
		if (postArticleNum != 0) {
			try {
				if (NewsFragment.scrollOver) {
					boolean alreadyExposed = false;
					synchronized (exposureLock) {
						// Linear scan over every recorded bean; ids are compared through intValue
						// so equal numbers match even when they are different Integer objects.
						for (int i = 0; i < exposureList.size(); i++) {
							if (newsbean.getNewsId().intValue() == exposureList.get(i).getNewsId().intValue()) {
								alreadyExposed = true;
							}
						}
						// The bean goes into both static lists together, so they grow in step and
						// postList gains only ids that were new to exposureList.
						if (!alreadyExposed) {
							exposureList.add(newsbean);
							postList.add(newsbean);
						}
					}
				}
			} catch (Exception e) {
			}
		}

	}
}
