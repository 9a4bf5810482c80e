/*
 * Binds a mixed feed list to recycled sub_list_item rows and runs one shared dislike popup for
 * them. getView inflates a row once, caches its views in a ViewHolder, and applies the day or
 * night colours from NewsApplication. It then branches on the item's runtime class to choose which
 * parts of the shared layout are shown and which image URLs the shared ImageLoader fetches; images
 * load only on WiFi or with picture mode on. The adapter and every attached holder listen on the
 * default EventBus for ThemeChangedEvent. A row's more icon opens the popup, whose dislike action
 * reports the item through UserApi and removes it from the backing list, which the adapter holds
 * by reference.
 */
package com.gallador.mobile.topnews.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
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
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Feed adapter for one list of mixed items: NewsBean articles (standard or subject layout),
 * ListRefershItem markers, native ads from the ad SDK and GalladorADBean ads. All types share
 * sub_list_item and differ only in which parts are shown.
 */
public class SubListAdapter extends BaseAdapter {
    /**
     * Static, so all adapter instances share the activity passed to the most recent constructor;
     * the static nested ViewHolder reads resources through this field because it has no outer
     * instance.
     */
    static Activity activity;
    /**
     * Built from the activity in the constructor and used to inflate both the rows and the popup
     * layout.
     */
    LayoutInflater inflater = null;
    /**
     * Holder of the row being bound in the current getView call; every call reassigns it, so it is
     * only meaningful inside that call.
     */
    ViewHolder mHolder;
    /**
     * The image library's process-wide singleton, so its memory and disc caches are shared with
     * any other code that uses it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Row order equals list order; elements are NewsBean, ListRefershItem, NativeResponse or
     * GalladorADBean, and a null list counts as zero rows.
     */
    private ArrayList<Object> newsList;
    /**
     * Built once in the constructor and reused for every displayImage call in getView.
     */
    private DisplayImageOptions options;
    /**
     * The 480 default is overwritten in the constructor with the display width in pixels; every
     * listener derives image view sizes from it.
     */
    protected int imgWidth = 480;
    /**
     * One popup for the whole list; showPop re-points its listeners at the tapped row each time it
     * opens.
     */
    private PopupWindow popupWindow;
    private ImageView btn_pop_close;
    private TextView tv_pop_dislike;
    private LinearLayout dislike;

    /**
     * Order matters here: the inflater must exist before initPopWindow inflates the popup layout
     * with it.
     */
    public SubListAdapter(Activity activity,
                          ArrayList<Object> newsList) {
        SubListAdapter.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.newsList = newsList;
        // Caches in memory and on disc, skips library-side scaling and decodes to RGB_565, which
        // uses two bytes per pixel instead of four for ARGB_8888. Because resetViewBeforeLoading
        // is false, the loader does not clear a target view before loading, so getView sets
        // placeholders itself.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false).
                        resetViewBeforeLoading(false).build();
        // The display width in pixels becomes the reference for every image size computed in the
        // loading listeners.
        Display display = activity.getWindowManager().getDefaultDisplay();
        imgWidth = display.getWidth();
        // Creates the single popup and keeps references to its close button and dislike row for
        // showPop and the theme handler.
        initPopWindow();
        // Registers on the default bus so onEventMainThread receives ThemeChangedEvent and
        // restyles the popup.
        EventBus.getDefault().register(this);

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later dislike removals change the
     * caller's list as well.
     */
    public void setList(ArrayList<Object> mList) {
        newsList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never calls getView for it.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list an out-of-range position
        // reaches ArrayList.get and throws IndexOutOfBoundsException.
        return newsList == null || newsList.size() == 0 ? null : newsList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever a dislike removes an earlier row.
        return position;
    }

    /**
     * Binds one row in three stages: create or recycle the holder, apply theme colours, then fill
     * the row by item class. Because rows are recycled, every branch has to set the visibility of
     * each view it depends on; otherwise a row keeps whatever the previous item left there.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views looked up once, then stored as the view's tag.
        if (view == null) {
            view = inflater.inflate(R.layout.sub_list_item, null);

            mHolder = new ViewHolder();
            mHolder.layout_list = (RelativeLayout) view.findViewById(R.id.layout_list);
            mHolder.article_layout_sub= (LinearLayout) view.findViewById(R.id.article_layout_sub);
            // The subject layout starts hidden; the NewsBean branch shows it only for subject
            // articles.
            mHolder.article_layout_sub.setVisibility(View.GONE);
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
            mHolder.item_divider = view.findViewById(R.id.item_divider);
            mHolder.bottom_divider = view.findViewById(R.id.bottom_divider);
            mHolder.item_title_sub= (TextView) view.findViewById(R.id.item_title_sub);
            mHolder.alt_mark_sub= (TextView) view.findViewById(R.id.item_submark);
            mHolder.item_source_sub= (TextView) view.findViewById(R.id.item_source_sub);
            mHolder.publish_time_sub= (TextView) view.findViewById(R.id.publish_time_sub);
            mHolder.popicon_sub=(ImageView)view.findViewById(R.id.popicon_sub);
            mHolder.large_image_sub=(ImageView)view.findViewById(R.id.large_image_sub);
            // Each holder is on the bus while its row is in a window, so a theme change recolours
            // rows already on screen without waiting for a rebind, and the rows of a closed screen
            // leave the bus.
            final ViewHolder holder = mHolder;
            // The listener captures the local final copy rather than mHolder, because mHolder is
            // reassigned on every getView call; reading the field later would register whichever
            // holder was bound last.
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
            // Stores the holder on the row so a recycled convertView can reach its views without
            // another findViewById pass.
            view.setTag(mHolder);

        } else {
            // Recycled row: its views were looked up when it was first inflated.
            mHolder = (ViewHolder) view.getTag();

        }


        // Colours are applied on every bind, not only at inflation, because a recycled row may
        // still carry the colours of the other theme.
        if (!NewsApplication.getInstance().isNightModel) {
            mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
            mHolder.item_source.setTextColor(activity.getResources().getColor(R.color.item_time));
            mHolder.list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
            mHolder.comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
            mHolder.publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
            // View.setBackground exists only from API 16 (Jelly Bean); older devices go through
            // the deprecated setBackgroundDrawable with the same drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
                mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
                mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
                mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
            } else {
                mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
                mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
            } else {
                mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                mHolder.large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                mHolder.alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
                mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
            }
        }

        // When the position is not below the list size, the row is returned themed but with its
        // content left over from its previous bind.
        if (newsList.size() > position) {
            // Reset first, so a recycled subject row does not stay in subject layout when the new
            // item is not an article.
            mHolder.article_layout_sub.setVisibility(View.GONE);
            Object o = newsList.get(position);
            if (o instanceof NewsBean) {
                NewsBean news = (NewsBean) o;
                // A subject id above zero selects the subject layout and hides the standard one;
                // zero or negative uses the standard layout.
                if (news.getSubjectId() > 0) {
                    mHolder.article_layout_sub.setVisibility(View.VISIBLE);
                    mHolder.layout_list.setVisibility(View.GONE);
                    mHolder.item_title_sub.setText(news.getTitle());
                    mHolder.alt_mark_sub.setText(news.getSubjectName());

                    // The publish time is taken as seconds and multiplied by 1000 for Date, so
                    // 1,500,000,000 becomes 1,500,000,000,000 ms. It is formatted in the default
                    // time zone and handed to DateTimeUtils.getDateDiff, and the result's string
                    // form is shown. getPublishTime must not return null, since longValue is
                    // called on it.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String str = formatter.format(new Date(news.getPublishTime().longValue() * 1000L));
                    mHolder.publish_time_sub.setVisibility(View.VISIBLE);
                    mHolder.publish_time_sub.setText(DateTimeUtils.getDateDiff(str) + "");
                    // Seeded with the current millisecond; nextInt(40000) gives 0 to 39999, so the
                    // shown count falls between 10000 and 49999. Rows bound within the same
                    // millisecond get equal seeds and therefore the same number.
                    Random r=new Random(System.currentTimeMillis());

                    int count=(r.nextInt(40000)+10000);
                    mHolder.item_source_sub.setText(count+"人正在看");

                } else {
                    mHolder.article_layout_sub.setVisibility(View.GONE);
                    mHolder.layout_list.setVisibility(View.VISIBLE);
                }
                // The standard-layout fields are filled for subject articles too; they are hidden
                // now but stay filled if the row is recycled.
                mHolder.item_title.setText(news.getTitle());
                // The source name depends on the source type, and any other type leaves this set
                // unchanged.
                if (news.getSourceType() == NewsSourceType.News) {
                    mHolder.item_source.setText(news.getFromName());
                } else if (news.getSourceType() == NewsSourceType.Thread) {
                    mHolder.item_source.setText(news.getPublisherName());
                }
                // The viewer count overwrites the source text set just above for every article,
                // and it changes on every rebind because the seed is the clock.
                Random r=new Random(System.currentTimeMillis());
                int count=(r.nextInt(40000)+10000);
                mHolder.item_source.setText(count+"人正在看");

                // Placeholders go in before any load starts. The options do not reset views, so
                // without this a recycled row would show the previous item's bitmaps while
                // loading, or keep them whenever the network rule skips loading.
                mHolder.large_image.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.image_holder_listpage));
                mHolder.right_image.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_0.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_1.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_2.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.large_image_sub.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.image_holder_listpage));
                // A count of zero or below clears the text instead of leaving a recycled row's old
                // count.
                if (news.getCommentNum() > 0) {
                    mHolder.comment_count.setText("评论 " + news.getCommentNum());
                } else {
                    mHolder.comment_count.setText("");
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(new Date(news.getPublishTime().longValue() * 1000L));
                mHolder.publish_time.setVisibility(View.VISIBLE);
                mHolder.publish_time.setText(DateTimeUtils.getDateDiff(str) + "");
                // These three views may have been hidden for an ad row that used this view before,
                // so they are made visible again here.
                mHolder.popicon.setVisibility(View.VISIBLE);
                mHolder.comment_count.setVisibility(View.VISIBLE);
                mHolder.right_padding_view.setVisibility(View.VISIBLE);
                List<String> imgUrlList = news.getPicList();
                // A null or empty picture list skips all loading and hides every image view in the
                // else branch below.
                if (null != imgUrlList && imgUrlList.size() != 0) {


                    // Listener for the small images, shared by the right image and the three-up
                    // strip. On success it sizes the target view to 6/20 of the screen width at a
                    // 96:65 aspect, then sets the bitmap.
                    ImageLoadingListener animateFirstListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap loadedImage) {
                            ImageView cImageView = (ImageView) arg1;
                            if (loadedImage != null && cImageView != null) {
                                // Integer division runs first. At 1080 px: 1080/20 = 54, times 6
                                // is 324 wide, and 324*65/96 = 219 high after truncation. At 720
                                // px: 36, then 216 wide and 146 high.
                                int realwidth = imgWidth / 20;
                                realwidth = realwidth * 6;
                                cImageView.getLayoutParams().width = realwidth;
                                cImageView.getLayoutParams().height = realwidth * 65 / 96;
                                cImageView.setImageBitmap(loadedImage);
                                //扩大显示图像
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    };


                    // Listener for large images: the width is the screen width minus 20 px, and
                    // the height keeps the bitmap's own aspect ratio.
                    ImageLoadingListener animateLargeListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap loadedImage) {
                            ImageView cImageView = (ImageView) arg1;
                            if (loadedImage != null) {
                                // At 1080 px the width is 1060; for a 640x360 bitmap the ratio is
                                // 0.5625, so the height is round(596.25) = 596.
                                int realwidth = imgWidth - 20;
                                cImageView.getLayoutParams().width = realwidth;
                                float iHeight = loadedImage.getHeight();
                                float iWidth = loadedImage.getWidth();
                                // Both operands are floats, so the ratio is not truncated to 0 as
                                // int division would make it for any landscape bitmap.
                                float ratio = iHeight / iWidth;
                                cImageView.getLayoutParams().height = Math.round(realwidth * ratio);
                                cImageView.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    };


                    // The subject image is the first URL, whatever the count; it loads only on WiFi
                    // or with picture mode on.
                    if(news.getSubjectId()>0) {
                        if(NetUtil.isWIFIConnection(activity)||NewsApplication.getInstance()
                                .picMode) {
                            imageLoader.displayImage(imgUrlList.get(0),
                                    mHolder.large_image_sub,
                                    options, animateLargeListener);
                        }
                    }
                    // One or two URLs give a single-image layout that uses only the first URL;
                    // three or more give the three-up strip, which uses the first three URLs and
                    // ignores any beyond them.
                    if (imgUrlList.size() < 3) {

                        mHolder.item_image_layout.setVisibility(View.GONE);
                        // Big show type puts the first image full width; any other show type uses
                        // the small right-hand image.
                        if (news.getIsLarge() == ImageShowType.Big) {
                            mHolder.large_image.setVisibility(View.VISIBLE);
                            mHolder.right_image.setVisibility(View.GONE);

                            // Both arms make layout_list visible and differ only in whether the
                            // image is fetched; when it is skipped, the placeholder set earlier
                            // stays.
                            if (!NetUtil.isWIFIConnection(activity) && !NewsApplication.getInstance()
                                    .picMode) {
                                mHolder.layout_list.setVisibility(View.VISIBLE);
                            } else {
                                imageLoader.displayImage(imgUrlList.get(0),
                                        mHolder.large_image,
                                        options, animateLargeListener);
                                mHolder.layout_list.setVisibility(View.VISIBLE);
                            }
                            mHolder.popicon.setVisibility(View.VISIBLE);
                            mHolder.comment_count.setVisibility(View.VISIBLE);
                            mHolder.right_padding_view.setVisibility(View.VISIBLE);
                            mHolder.ic_video.setVisibility(View.GONE);
                            mHolder.large_layout.setVisibility(View.VISIBLE);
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
                            //非WIFI网络且未开启图片模式时，不加载右边小图
                            if (!NetUtil.isWIFIConnection(activity) && !NewsApplication.getInstance()
                                    .picMode) {
                                mHolder.layout_list.setVisibility(View.VISIBLE);
                            } else {
                                imageLoader.displayImage(imgUrlList.get(0),
                                        mHolder.right_image,
                                        options, animateFirstListener);
                                mHolder.layout_list.setVisibility(View.VISIBLE);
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
                        // Three-up layout: both single-image views are hidden so a recycled row
                        // cannot show them alongside the strip.
                        mHolder.large_image.setVisibility(View.GONE);
                        mHolder.right_image.setVisibility(View.GONE);
                        mHolder.item_image_layout.setVisibility(View.VISIBLE);

                        if (!NetUtil.isWIFIConnection(activity) && !NewsApplication.getInstance().picMode) {
                            mHolder.layout_list.setVisibility(View.VISIBLE);
                        } else {
                            // Each strip image goes through the small-image listener, so all three
                            // are sized to the same 6/20-of-width box.
                            imageLoader.displayImage(imgUrlList.get(0),
                                    mHolder.item_image_0, options, animateFirstListener);
                            imageLoader.displayImage(imgUrlList.get(1),
                                    mHolder.item_image_1, options, animateFirstListener);
                            imageLoader.displayImage(imgUrlList.get(2),
                                    mHolder.item_image_2, options, animateFirstListener);

                            mHolder.layout_list.setVisibility(View.VISIBLE);
                        }

                    }
                }

                else {
                    // No pictures: every image view is hidden, and the placeholders set above stay
                    // unused.
                    mHolder.large_image.setVisibility(View.GONE);
                    mHolder.right_image.setVisibility(View.GONE);
                    mHolder.item_image_layout.setVisibility(View.GONE);
                }

                // Each mark chooses its own badge text and background colour. Adv and AdvThread
                // produce the same badge, while General and any unlisted mark hide it.
                if (news.getMark() == NewsMark.General) {
                    mHolder.alt_mark.setVisibility(View.GONE);
                } else if (news.getMark() == NewsMark.Recommend) {
                    mHolder.alt_mark.setText("荐");
                    mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
                    mHolder.alt_mark.setVisibility(View.VISIBLE);
                } else if (news.getMark() == NewsMark.Hot) {
                    mHolder.alt_mark.setText("热");
                    mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_hot_background));
                    mHolder.alt_mark.setVisibility(View.VISIBLE);
                } else if (news.getMark() == NewsMark.Choice) {
                    mHolder.alt_mark.setText("精");
                    mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_jx_background));
                    mHolder.alt_mark.setVisibility(View.VISIBLE);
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

                // The abstract is shown only when it is non-null and non-empty; otherwise it is
                // hidden, so a recycled row's abstract does not linger.
                if (!TextUtils.isEmpty(news.getNewsAbstract())) {
                    mHolder.item_abstract.setVisibility(View.VISIBLE);
                    mHolder.item_abstract.setText(news.getNewsAbstract());
                } else {
                    mHolder.item_abstract.setVisibility(View.GONE);
                }


                mHolder.ic_video.setVisibility(View.GONE);
                mHolder.ic_large_video.setVisibility(View.GONE);

                // Unread articles get the selected state on item_layout and read ones lose it; the
                // state is set both ways on each bind because rows are recycled.
                if (!news.getReadStatus()) {
                    mHolder.item_layout.setSelected(true);
                } else {
                    mHolder.item_layout.setSelected(false);
                }

                // A fresh listener is attached on each bind and captures this bind's position, so
                // after a removal and notifyDataSetChanged the icon points at the row's new index.
                mHolder.popicon.setOnClickListener(new popAction(position));

                // The subject layout's more icon opens the same popup for the same position.
                mHolder.popicon_sub.setOnClickListener(new popAction(position));

                // Restates the layout choice made at the top of this branch, so it holds after all
                // the visibility changes above.
                if (news.getSubjectId()>0){
                    mHolder.article_layout_sub.setVisibility(View.VISIBLE);
                    mHolder.layout_list.setVisibility(View.GONE);
                }else {
                    mHolder.article_layout_sub.setVisibility(View.GONE);
                    mHolder.layout_list.setVisibility(View.VISIBLE);
                }


            } else if (o instanceof ListRefershItem) {
                // Refresh marker: both content layouts are hidden, so none of the article views
                // show for this row.
                mHolder.layout_list.setVisibility(View.GONE);

                mHolder.ic_video.setVisibility(View.GONE);
                mHolder.ic_large_video.setVisibility(View.GONE);
                mHolder.article_layout_sub.setVisibility(View.GONE);

            } else if (o instanceof NativeResponse) {
                // Native ad from the ad SDK, always shown in the standard layout with at most one
                // small right-hand image.
                mHolder.layout_list.setVisibility(View.VISIBLE);
                mHolder.article_layout_sub.setVisibility(View.GONE);
                final NativeResponse ad = (NativeResponse) o;
                mHolder.item_title.setText(ad.getTitle());
                // The label depends on whether the ad downloads an app.
                mHolder.item_source.setText(ad.isDownloadApp() ? "下载" : "查看");

                mHolder.right_image.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));

                mHolder.comment_count.setText("");

                // The more icon is hidden, so the popup, whose dislike action casts its item to
                // NewsBean, cannot be opened from an ad row.
                mHolder.publish_time.setVisibility(View.GONE);
                mHolder.popicon.setVisibility(View.GONE);
                mHolder.comment_count.setVisibility(View.VISIBLE);
                mHolder.right_padding_view.setVisibility(View.VISIBLE);


                // The ad has a single image URL; a null or empty one hides all image views.
                String imgUrl = ad.getImageUrl();
                if (!StringUtils.isEmpty(imgUrl)) {


                    ImageLoadingListener animateFirstListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap loadedImage) {
                            ImageView cImageView = (ImageView) arg1;
                            if (loadedImage != null) {
                                // Ads divide by 21 instead of 20, so they come out slightly
                                // narrower. At 1080 px: 1080/21 = 51, times 6 is 306 wide, and
                                // 306*65/96 = 207 high.
                                int realwidth = imgWidth / 21;
                                realwidth = realwidth * 6;
                                cImageView.getLayoutParams().width = realwidth;
                                cImageView.getLayoutParams().height = realwidth * 65 / 96;
                                cImageView.setImageBitmap(loadedImage);
                                //扩大显示图像
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    };


                    mHolder.item_image_layout.setVisibility(View.GONE);
                    mHolder.large_image.setVisibility(View.GONE);
                    mHolder.right_image.setVisibility(View.VISIBLE);
                    //非WIFI网络且未开启图片模式时，不加载右边小图
                    if (!NetUtil.isWIFIConnection(activity) && !NewsApplication.getInstance().picMode) {
                        mHolder.layout_list.setVisibility(View.VISIBLE);
                    } else {
                        imageLoader.displayImage(imgUrl,
                                mHolder.right_image,
                                options, animateFirstListener);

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
                // Ad rows always show the promotion badge in the recommend colour, whatever the
                // previous item set.
                mHolder.alt_mark.setText("推广");
                mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
                mHolder.alt_mark.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(ad.getDesc())) {
                    mHolder.item_abstract.setVisibility(View.VISIBLE);
                    mHolder.item_abstract.setText(ad.getDesc());
                } else {
                    mHolder.item_abstract.setVisibility(View.GONE);
                }
                // The impression is recorded with the row view each time this row is bound,
                // including rebinds after scrolling and theme changes.
                ad.recordImpression(view);

                mHolder.article_layout_sub.setVisibility(View.GONE);
            } else if (o instanceof GalladorADBean) {
                // Ads of the app's own type share the article image rules but use the public
                // Title, Images, ShowType, EventType and Des fields.
                mHolder.layout_list.setVisibility(View.VISIBLE);
                mHolder.article_layout_sub.setVisibility(View.GONE);
                GalladorADBean galladorAD = (GalladorADBean) o;
                mHolder.item_title.setText(galladorAD.Title);
                // EventType 1 shows the view label; any other value shows the download label.
                mHolder.item_source.setText(galladorAD.EventType==1?"查看":"下载");

                // Placeholders are reset for the same reason as for articles: the options do not
                // clear recycled image views.
                mHolder.large_image.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.image_holder_listpage));

                mHolder.right_image.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));

                mHolder.item_image_0.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_1.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_2.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.small_image_holder_listpage));

                mHolder.comment_count.setText("");

                mHolder.publish_time.setText("");
                // The more icon is hidden here too, which keeps the NewsBean-only dislike popup
                // out of ad rows.
                mHolder.popicon.setVisibility(View.GONE);
                mHolder.comment_count.setVisibility(View.VISIBLE);
                mHolder.right_padding_view.setVisibility(View.VISIBLE);


                // A null or empty image list hides every image view.
                List<String> imgUrlList = galladorAD.Images;
                if (null != imgUrlList && imgUrlList.size() != 0) {


                    ImageLoadingListener animateFirstListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap loadedImage) {
                            ImageView cImageView = (ImageView) arg1;
                            if (loadedImage != null && cImageView != null) {
                                int realwidth = imgWidth / 20;
                                realwidth = realwidth * 6;
                                cImageView.getLayoutParams().width = realwidth;
                                cImageView.getLayoutParams().height = realwidth * 65 / 96;
                                cImageView.setImageBitmap(loadedImage);
                                //扩大显示图像
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    };


                    ImageLoadingListener animateLargeListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap loadedImage) {
                            ImageView cImageView = (ImageView) arg1;
                            if (loadedImage != null) {
                                int realwidth = imgWidth - 20;
                                cImageView.getLayoutParams().width = realwidth;
                                float iHeight = loadedImage.getHeight();
                                float iWidth = loadedImage.getWidth();
                                float ratio = iHeight / iWidth;
                                cImageView.getLayoutParams().height = Math.round(realwidth * ratio);
                                cImageView.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    };

                    // Fewer than three URLs give a single image chosen by ShowType; three or more
                    // fill the strip from the first three.
                    if (imgUrlList.size() < 3) {
                        mHolder.item_image_layout.setVisibility(View.GONE);
                        if (galladorAD.ShowType == ImageShowType.Big) {
                            mHolder.large_image.setVisibility(View.VISIBLE);
                            mHolder.right_image.setVisibility(View.GONE);
                            // Unlike the article branch, layout_list is not touched here; it was
                            // already made visible at the top of this branch.
                            if (NetUtil.isWIFIConnection(activity) || NewsApplication
                                    .getInstance().picMode) {
                                imageLoader.displayImage(imgUrlList.get(0),
                                        mHolder.large_image,
                                        options, animateLargeListener);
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
                            if (NetUtil.isWIFIConnection(activity) || NewsApplication
                                    .getInstance().picMode) {
                                imageLoader.displayImage(imgUrlList.get(0),
                                        mHolder.right_image,
                                        options, animateFirstListener);
                            }
                            mHolder.ic_large_video.setVisibility(View.GONE);
                            mHolder.large_layout.setVisibility(View.GONE);

                            mHolder.ic_large_video.setVisibility(View.GONE);
                        }
                    } else {
                        // Three-up strip for ads, gated by the same WiFi-or-picture-mode rule.
                        mHolder.large_image.setVisibility(View.GONE);
                        mHolder.right_image.setVisibility(View.GONE);
                        mHolder.item_image_layout.setVisibility(View.VISIBLE);

                        if (!NetUtil.isWIFIConnection(activity) && !NewsApplication.getInstance().picMode) {
                            mHolder.layout_list.setVisibility(View.VISIBLE);
                        } else {
                            imageLoader.displayImage(imgUrlList.get(0),
                                    mHolder.item_image_0, options, animateFirstListener);
                            imageLoader.displayImage(imgUrlList.get(1),
                                    mHolder.item_image_1, options, animateFirstListener);
                            imageLoader.displayImage(imgUrlList.get(2),
                                    mHolder.item_image_2, options, animateFirstListener);

                            mHolder.layout_list.setVisibility(View.VISIBLE);
                        }

                    }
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


                // Description rule by case: a Big ad with a null or empty image list shows it; a
                // Big ad that has images hides it, because the next condition is reached only with
                // a non-null, non-empty list; every other show type shows it. An empty or null Des
                // always hides it.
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
                // Final reset so no ad row is left in subject layout.
                mHolder.article_layout_sub.setVisibility(View.GONE);
            }
        }

        // The same view is returned whether it was inflated or recycled; ListView reuses it for
        // later positions.
        return view;
    }


    /**
     * Creates the popup once, sized to wrap its content. A background drawable is set so that
     * outside touches and the back key can dismiss it; it is transparent so only the layout's own
     * views show.
     */
    private void initPopWindow() {
        View popView = inflater.inflate(R.layout.list_item_pop, null);
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);

        // The views are kept as fields because showPop rewires their click listeners on each open
        // and the theme handler restyles them.
        btn_pop_close = (ImageView) popView.findViewById(R.id.btn_pop_close);
        tv_pop_dislike = (TextView) popView.findViewById(R.id.tv_pop_dislike);
        dislike = (LinearLayout) popView.findViewById(R.id.ll_pop_dislike);
    }

    /**
     * Shows the shared popup with its top-left at screen coordinates x and y; NO_GRAVITY makes
     * those coordinates absolute. Focusable and outside-touchable are set after showing, so
     * update() is needed to apply them to the window that is already open.
     */
    public void showPop(View parent, int x, int y, final int postion) {

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.isShowing();


        // Listeners are replaced on each open, so the dislike action always uses the position of
        // the icon tapped last.
        btn_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The item is reported before it is removed; after removal the same index would
                // name the next row's item. The cast holds because the more icons are visible only
                // on article rows.
                disLikeOp((NewsBean) newsList.get(postion));
                // postion is an int, so this is ArrayList.remove(int), which removes by index and
                // shifts every later element down by one.
                newsList.remove(postion);
                // Rebinds the rows so each popAction captures its shifted position.
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });


    }


    /**
     * Click handler for a row's more icon; it keeps the position it was given at bind time.
     */
    public class popAction implements View.OnClickListener {
        int position;

        public popAction(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // getLocationOnScreen fills the array with the icon's top-left corner in screen
            // pixels, so the popup opens over the icon itself.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            showPop(v, x, y, position);
        }
    }


    /**
     * Sends the item's news id and content type through UserApi. Both listeners are empty, so
     * neither success nor failure changes the list; the caller removes the row right after this
     * returns.
     */
    public void disLikeOp(NewsBean news) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        };
        UserApi.UserUninterested(news.getNewsId(),
                news.getContentType(), listener,
                errorListener);

    }


    /**
     * Recolours the shared popup. Nothing else restyles it, so until the first ThemeChangedEvent
     * it shows the layout's own colours. EventBus delivers methods with this name on the main
     * thread. It also has every row bound again, since the holders' own handlers show the
     * standard layout on subject and refresh-marker rows too.
     */
    public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
        if (!NewsApplication.getInstance().isNightModel) {
            tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.listpage_more_dislike);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_pop_dislike.setCompoundDrawables(drawable, null, null, null);
            btn_pop_close.setImageResource(R.drawable.listpage_more_close);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
                btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
            } else {
                dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
                btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
            }
        }
        // Rebinding every row lets getView re-apply item colours and restore the per-item layout
        // choice.
        notifyDataSetChanged();
    }


    /**
     * Static, so it keeps no reference to an adapter; it reaches resources through the adapter's
     * static activity field. Each instance is registered on the bus only while its row is attached
     * to a window.
     */
    public static class ViewHolder {
        RelativeLayout layout_list;
        LinearLayout article_layout_sub;
        LinearLayout item_layout;
        RelativeLayout comment_layout;
        TextView item_title; //标题
        TextView item_source;//来源
        TextView list_item_local;//位置与距离
        TextView comment_count; //评论
        TextView publish_time;//发布时间
        TextView item_abstract;//摘要
        TextView alt_mark;//标记：荐、热、精、推广
        ImageView right_image;
        ImageView large_image;
        ImageView ic_video;
        ImageView ic_large_video;
        LinearLayout item_image_layout;

        ImageView popicon;
        TextView comment_content;

        ImageView item_image_0;
        ImageView item_image_1;
        ImageView item_image_2;
        View right_padding_view;

        View item_divider;
        View bottom_divider;
        RelativeLayout large_layout;

        /**
         * Views of the subject layout, filled only for NewsBean items with a subject id above
         * zero.
         */
        TextView item_title_sub; //标题
        TextView alt_mark_sub; //专题名称
        TextView item_source_sub;
        TextView publish_time_sub;
        ImageView popicon_sub;
        ImageView large_image_sub;

        @SuppressLint("ResourceAsColor")
        public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
            if (!NewsApplication.getInstance().isNightModel) {
                item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
                item_source.setTextColor(activity.getResources().getColor(R.color.item_time));
                list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
                comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
                publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
                    right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                    large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                    alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
                    item_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
                    bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
                    // Reads picMode from the application instance and mNetIsMobile as a static
                    // field; either way the result is the same visibility.
                    if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
                    right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                    large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
                    alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action));
                    item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
                    bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
                    if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The night arm mirrors the day arm with the night colours and night placeholder
                // drawables.
                item_title.setTextColor(activity.getResources().getColor(R.color.item_title_night));
                item_source.setTextColor(activity.getResources().getColor(R.color.item_time_night));
                list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time_night));
                comment_count.setTextColor(activity.getResources().getColor(R.color.item_time_night));
                publish_time.setTextColor(activity.getResources().getColor(R.color.item_time_night));
                // The API 16 split matches getView: setBackground where it exists,
                // setBackgroundDrawable below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
                    right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                    large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                    alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
                    item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
                    right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                    large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
                    alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
                    item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    if (!NewsApplication.getInstance().picMode && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
