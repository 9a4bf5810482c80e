/*
 * Binds a list of mixed items into rows for an Android list: NewsBean entries become news rows,
 * ListRefershItem entries become rows with both content layouts hidden, and row 0 uses a separate
 * single-article layout. getView reuses rows through a ViewHolder kept in each row's tag and
 * reapplies day or night colors on every binding. It then picks one of three picture layouts from
 * the picture count and the item's large-image flag, and loads pictures through the shared
 * ImageLoader only on Wi-Fi or in picture mode. A single PopupWindow is built once in the
 * constructor and opens over a row's menu icon; its dislike action reports the item through
 * UserApi and removes it from the list at once. Theme changes arrive over EventBus: the adapter
 * restyles the popup and rebinds all rows, and each attached row's holder restyles its own views.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.ListRefershItem;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.config.ImageShowType;
import com.gallador.mobile.topnews.config.NewsMark;
import com.gallador.mobile.topnews.config.NewsSourceType;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SubListNewAdapter extends BaseAdapter{

    /**
     * Static so the static nested ViewHolder can reach resources from its event handler. Each new
     * adapter overwrites it in its constructor, so every holder uses the activity of the most
     * recently constructed adapter.
     */
    static Activity activity;
    LayoutInflater inflater = null;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Screen width in pixels, which both image listeners use to size their views. The value 480
     * only applies until the constructor replaces it with the display width.
     */
    protected int imgWidth = 480;
    
    /**
     * The list object the caller passed in, kept by reference and not copied. The dislike action
     * removes entries from it, so the caller's list shrinks as well. It may be null, which
     * getCount treats as an empty list.
     */
    private ArrayList<Object> newsList;
    
    /**
     * Shared by every displayImage call. Images are cached in memory and on disc, are not scaled,
     * and are decoded as RGB_565 (two bytes per pixel instead of four).
     * resetViewBeforeLoading(false) leaves a view showing its current image until the new one
     * arrives, so getView sets placeholders itself before any load.
     */
    private DisplayImageOptions options;
    
    /**
     * One popup serves the whole adapter. showPop attaches its click handlers again on each
     * opening, so they always act on the row that opened it last.
     */
    private PopupWindow popupWindow;
    
    /**
     * Views inside the popup. initPopWindow looks them up once, and the adapter's theme handler
     * restyles them.
     */
    private LinearLayout dislike;
    private ImageView btn_pop_close;
    private TextView tv_pop_dislike;
    
    /**
     * Order matters here: the inflater must exist before initPopWindow inflates the popup layout.
     * The popup views must also exist before the adapter joins the bus, because its
     * ThemeChangedEvent handler writes to them.
     */
    public SubListNewAdapter(Activity context, ArrayList<Object> mList){
    	activity = context;
        inflater = LayoutInflater.from(context);
        
        newsList = mList;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .resetViewBeforeLoading(false).build();
        // Display.getWidth is deprecated and returns pixels. The width is read only here and never
        // refreshed afterwards.
        imgWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        
        initPopWindow();
        // Registers the adapter itself. greenrobot EventBus finds onEventMainThread by its name
        // and calls it on the main thread for each ThemeChangedEvent that is posted.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Swaps in a new list by reference and rebinds. A later dislike removes items from this list
     * in the same way as from the constructor's list.
     */
    public void setList(ArrayList<Object> mList){
    	newsList = mList;
    	notifyDataSetChanged();
    }
    
    /**
     * Holder of the row currently being bound. It is reassigned on every getView call, so it only
     * means something during that call. Code that runs later, such as the attach listener,
     * captures its own final copy instead of reading this field.
     */
    ViewHolder mHolder;
    
    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never asks getView for a row in that case.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. For any other position out of range,
        // ArrayList.get throws IndexOutOfBoundsException.
        return newsList == null || newsList.size()==0 ? null
                : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a dislike removes an item. They do not
        // identify an item across changes to the list.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated and each of its views is looked up once here. A recycled row gets
        // its holder back from the tag in the else branch.
        if(null == v){

            v = inflater.inflate(R.layout.sub_list_newitem, null);
            
            mHolder = new ViewHolder();
            
            mHolder.layout_list = (RelativeLayout)v.findViewById(R.id.layout_list);
            mHolder.article_layout_sub = (LinearLayout) v.findViewById(R.id.article_layout_sub);
            // Hidden when the row is created. Each binding below decides again whether row 0's
            // single-article layout shows.
            mHolder.article_layout_sub.setVisibility(View.GONE);
            mHolder.item_layout = (LinearLayout) v.findViewById(R.id.item_layout);
            mHolder.comment_layout = (RelativeLayout) v.findViewById(R.id.comment_layout);
            mHolder.item_title = (TextView) v.findViewById(R.id.item_title);
            mHolder.item_source = (TextView) v.findViewById(R.id.item_source);
            mHolder.list_item_local = (TextView) v.findViewById(R.id.list_item_local);
            mHolder.comment_count = (TextView) v.findViewById(R.id.comment_count);
            mHolder.publish_time = (TextView) v.findViewById(R.id.publish_time);
            mHolder.item_abstract = (TextView) v.findViewById(R.id.item_abstract);
            mHolder.alt_mark = (TextView) v.findViewById(R.id.alt_mark);
            mHolder.right_image = (ImageView) v.findViewById(R.id.right_image);
            mHolder.item_image_layout = (LinearLayout) v.findViewById(R.id.item_image_layout);
            mHolder.item_image_0 = (ImageView) v.findViewById(R.id.item_image_0);
            mHolder.item_image_1 = (ImageView) v.findViewById(R.id.item_image_1);
            mHolder.item_image_2 = (ImageView) v.findViewById(R.id.item_image_2);
            mHolder.large_image = (ImageView) v.findViewById(R.id.large_image);
            mHolder.ic_video = (ImageView)v.findViewById(R.id.ic_video);
            mHolder.large_layout = (RelativeLayout)v.findViewById(R.id.large_image_layout);
            mHolder.ic_large_video = (ImageView) v.findViewById(R.id.ic_large_video);
            mHolder.popicon = (ImageView)v.findViewById(R.id.popicon);
            mHolder.comment_content = (TextView)v.findViewById(R.id.comment_content);
            mHolder.right_padding_view = v.findViewById(R.id.right_padding_view);
            mHolder.item_divider = v.findViewById(R.id.item_divider);
            mHolder.bottom_divider = v.findViewById(R.id.bottom_divider);
            
            mHolder.item_title_sub = (TextView)v.findViewById(R.id.item_title_sub);
            mHolder.alt_mark_sub = (TextView) v.findViewById(R.id.item_submark);
            mHolder.item_source_sub = (TextView)v.findViewById(R.id.item_source_sub);
            mHolder.publish_time_sub = (TextView) v.findViewById(R.id.publish_time_sub);
            mHolder.popicon_sub = (ImageView)v.findViewById(R.id.popicon_sub);
            mHolder.large_image_sub = (ImageView) v.findViewById(R.id.large_image_sub);
            
            // Each holder is on the bus while its row is in a window. That way rows already on
            // screen restyle on a theme change without being rebound, and the rows of a closed
            // screen leave the bus.
            final ViewHolder holder = mHolder;
            // Attach and detach alternate for a given view, so each holder is registered and
            // unregistered in pairs. EventBus throws if the same subscriber is registered a second
            // time.
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    EventBus.getDefault().register(holder);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    EventBus.getDefault().unregister(holder);
                }
            });
            
            v.setTag(mHolder);
        }else{
        	
        	mHolder = (ViewHolder) v.getTag();
        }
        
        // The theme is applied on every binding, not only when a row is inflated, because a
        // recycled row may still carry the other theme's colors from before a switch.
        // View.setBackground only exists from JELLY_BEAN (API 16) on, so older versions call
        // setBackgroundDrawable instead.
        if (!NewsApplication.getInstance().isNightModel) {
            mHolder.item_title.setTextColor(activity.getResources().getColor(
                    R.color.item_title));
            mHolder.list_item_local.setTextColor(activity.getResources()
                    .getColor(R.color.item_time));
            mHolder.comment_count.setTextColor(activity.getResources()
                    .getColor(R.color.item_time));
            mHolder.publish_time.setTextColor(activity.getResources().getColor(
                    R.color.item_time));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	
                mHolder.item_layout.setBackground(activity.getResources()
                        .getDrawable(R.color.subscribe_bg));
                mHolder.right_image.setBackground(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.large_image.setBackground(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.alt_mark.setBackground(activity.getResources()
                        .getDrawable(R.drawable.btn_action));
                mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
                mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
            } else {
            	
                mHolder.item_layout.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.color.subscribe_bg));
                mHolder.right_image
                        .setBackgroundDrawable(activity.getResources()
                                .getDrawable(
                                        R.drawable.small_image_holder_listpage));
                mHolder.large_image
                        .setBackgroundDrawable(activity.getResources()
                                .getDrawable(
                                        R.drawable.small_image_holder_listpage));
                mHolder.alt_mark.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.drawable.btn_action));
                mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
                mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
            }
        } else {
            mHolder.item_title.setTextColor(activity.getResources().getColor(
                    R.color.item_title_night));
            mHolder.list_item_local.setTextColor(activity.getResources()
                    .getColor(R.color.item_time_night));
            mHolder.comment_count.setTextColor(activity.getResources()
                    .getColor(R.color.item_time_night));
            mHolder.publish_time.setTextColor(activity.getResources().getColor(
                    R.color.item_time_night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.item_layout.setBackground(activity.getResources()
                        .getDrawable(R.color.subscribe_bg_night));
                mHolder.right_image.setBackground(activity.getResources()
                        .getDrawable(
                                R.drawable.small_image_holder_listpage_night));
                mHolder.large_image.setBackground(activity.getResources()
                        .getDrawable(
                                R.drawable.small_image_holder_listpage_night));
                mHolder.alt_mark.setBackground(activity.getResources()
                        .getDrawable(
                                R.drawable.btn_action_night));
                mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
            } else {
                mHolder.item_layout.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.color.subscribe_bg_night));
                mHolder.right_image
                        .setBackgroundDrawable(activity.getResources()
                                .getDrawable(
                                        R.drawable.small_image_holder_listpage_night));
                mHolder.large_image
                .setBackgroundDrawable(activity.getResources()
                        .getDrawable(
                                R.drawable.small_image_holder_listpage_night));
                mHolder.alt_mark.setBackgroundDrawable(activity.getResources()
                        .getDrawable(
                                R.drawable.btn_action_night));
                mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
            }
        }
        
    	
        // A position past the end of the list returns the row as it is, with only the theme
        // applied and no item content.
        if (newsList.size() > position) {

        	mHolder.article_layout_sub.setVisibility(View.GONE);
        	
            Object o = newsList.get(position);

            if (o instanceof NewsBean) {

                // From here a news row is bound in this order: row-0 layout, title and time,
                // placeholders, pictures, badge, abstract, read state, menu listeners, and finally
                // the row-0 layout choice once more.
                NewsBean news = (NewsBean) o;
                
                // the first item is shown with the single-article layout
                if(position == 0){
                	// Row 0 shows the single-article layout in place of the normal list layout.
                	// The item's title goes into alt_mark_sub here.
                	mHolder.article_layout_sub.setVisibility(View.VISIBLE);
                	mHolder.layout_list.setVisibility(View.GONE);
                	
                	mHolder.alt_mark_sub.setText(news.getTitle());
                	
	                SimpleDateFormat formatter = new SimpleDateFormat(
	                        "yyyy-MM-dd HH:mm:ss");
	                // The 1000L literal makes the multiplication run in long, which turns seconds
	                // into milliseconds without int overflow. For example, 1,500,000,000 s becomes
	                // 1,500,000,000,000 ms, which is far beyond the int range. The formatter uses
	                // the default time zone.
	                String date = formatter.format(new Date(news.getPublishTime() * 1000L));
	                mHolder.publish_time_sub.setVisibility(View.VISIBLE);
	                // getDateDiff receives the formatted date string. Appending "" turns its
	                // result into a String for setText, whatever its type.
	                mHolder.publish_time_sub.setText(DateTimeUtils.getDateDiff(date)+"");
	                
	                // Seeding from the clock gives a new count each time the row is bound. Row 0
	                // draws twice during one binding, and when both draws fall in the same
	                // millisecond the two counts match.
	                int read = new Random(System.currentTimeMillis()).nextInt(40000)+10000; //10000-49999
	                mHolder.item_source_sub.setText(read + "人正在看");
	                
                }else{
                	mHolder.article_layout_sub.setVisibility(View.GONE);
                	mHolder.layout_list.setVisibility(View.VISIBLE);
                }
                mHolder.item_title.setText(news.getTitle());
                if (news.getSourceType() == NewsSourceType.News) {
                    mHolder.item_source.setText(news.getFromName());
                } else if (news.getSourceType() == NewsSourceType.Thread) {
                    mHolder.item_source.setText(news.getPublisherName());
                }
                
                int read = new Random(System.currentTimeMillis()).nextInt(40000)+10000; //10000-49999
                mHolder.item_source.setText(read + "人正在看");
                
                // Placeholders are set first because the options keep the old bitmap until a load
                // finishes. Without Wi-Fi or picMode no load starts at all, so a recycled row
                // would otherwise keep showing the previous item's pictures.
                mHolder.large_image.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.image_holder_listpage));
                mHolder.right_image.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_0.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_1.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.item_image_2.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.small_image_holder_listpage));
                mHolder.large_image_sub.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.image_holder_listpage));
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String date = formatter.format(new Date(news.getPublishTime() * 1000L));
                mHolder.publish_time.setVisibility(View.VISIBLE);
                mHolder.publish_time.setText(DateTimeUtils.getDateDiff(date)+"");
                
                mHolder.popicon.setVisibility(View.VISIBLE);
                
                mHolder.comment_count.setVisibility(View.VISIBLE);
                mHolder.right_padding_view.setVisibility(View.VISIBLE);
                
                // getPicList may return null or an empty list; both go to the no-picture branch
                // below.
                final List<String> imgUrlList = news.getPicList();
                
                // Sizes small thumbnails to 6/20 of the screen width inside a fixed 96:65 box. The
                // integer math runs left to right: with imgWidth 1080, 1080 / 20 = 54, then × 6 =
                // 324 pixels wide, and 324 × 65 / 96 = 219 pixels high (219.375 truncated).
                ImageLoadingListener listener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap bitmap) {
                        ImageView cImageView = (ImageView) view;
                        if (bitmap != null && cImageView != null) {
                            int realwidth = imgWidth / 20 * 6;
                            cImageView.getLayoutParams().width = realwidth;
                            cImageView.getLayoutParams().height = realwidth
                                    * 65 / 96;
                            cImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                };

                // Sizes large images to the screen width minus 20 pixels and keeps the bitmap's
                // own aspect ratio. For example, imgWidth 1080 and a 640×360 bitmap give width
                // 1060, ratio 0.5625, and height round(596.25) = 596.
                ImageLoadingListener listener2 = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap bitmap) {
                        ImageView cImageView = (ImageView) view;
                        if (bitmap != null) {
                            int realwidth = imgWidth - 20;
                            cImageView.getLayoutParams().width = realwidth;
                            // The cast to float stops the division from truncating. With ints, 360
                            // / 640 would be 0 and the height would collapse to zero.
                            float fixHeight = (float) bitmap.getHeight()
                                    / bitmap.getWidth();
                            cImageView.getLayoutParams().height = Math
                                    .round(realwidth * fixHeight);
                            cImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                };

                // A null or empty picture list falls to the last else. Otherwise index 0 is known
                // to exist, and every branch below loads it.
                if (imgUrlList != null && imgUrlList.size() != 0) {
                	// Only row 0 loads its first picture into the single-article image as
                	// well, whatever the number of pictures.
                	if(position == 0){
                		// Pictures load only on Wi-Fi or when picMode is set. Otherwise the
                		// views keep their placeholders.
                		if (NetUtil.isWIFIConnection(activity)||NewsApplication.getInstance().picMode) {
                            imageLoader.displayImage(imgUrlList
                                    .get(0), mHolder.large_image_sub,
                                    options, listener2);
                		}
                	}
                    // The picture count picks the layout. One or two pictures show a single image,
                    // either large or a right-hand thumbnail depending on getIsLarge; three or
                    // more show the three-thumbnail strip.
                    if (imgUrlList.size() < 3) {
                        mHolder.item_image_layout.setVisibility(View.GONE);
                        // Big shows the full-width image sized by listener2. Any other value uses
                        // the right-hand thumbnail sized by listener.
                        if (news.getIsLarge() == ImageShowType.Big) {
                        	
                            mHolder.large_image.setVisibility(View.VISIBLE);
                            mHolder.right_image.setVisibility(View.GONE);
                            
                            if(NetUtil.isWIFIConnection(activity)||NewsApplication.getInstance().picMode){
                            	 imageLoader.displayImage(imgUrlList.get(0),
                                         mHolder.large_image, options,
                                         listener2);
                            	  mHolder.layout_list.setVisibility(View.VISIBLE);
                            }else{
                            	 mHolder.layout_list.setVisibility(View.VISIBLE);
                            }
                            
                            mHolder.popicon.setVisibility(View.VISIBLE);
                            mHolder.comment_count.setVisibility(View.VISIBLE);
                            mHolder.right_padding_view.setVisibility(View.VISIBLE);
                            mHolder.ic_video.setVisibility(View.GONE);
                            mHolder.large_layout.setVisibility(View.VISIBLE);
                            
                            if(news.getContentType() == NewsType.Video){
                            	mHolder.ic_large_video.setVisibility(View.VISIBLE);
                            	mHolder.ic_video.setVisibility(View.GONE);
                            }else{
                            	mHolder.ic_video.setVisibility(View.GONE);
                            	mHolder.ic_large_video.setVisibility(View.GONE);
                            }
                            
                        } else {
                            mHolder.large_image.setVisibility(View.GONE);
                            mHolder.right_image.setVisibility(View.VISIBLE);
                            
                            if(NetUtil.isWIFIConnection(activity)||NewsApplication.getInstance().picMode){
                            	imageLoader.displayImage(imgUrlList.get(0),
                                        mHolder.right_image, options,
                                        listener);
                            	 mHolder.layout_list.setVisibility(View.VISIBLE);
                            }else{
                            	 mHolder.layout_list.setVisibility(View.VISIBLE);
                            }
                            
                            if(news.getContentType() == NewsType.Video){
                            	mHolder.ic_video.setVisibility(View.VISIBLE);
                            	mHolder.ic_large_video.setVisibility(View.GONE);
                            }else{
                            	mHolder.ic_large_video.setVisibility(View.GONE);
                            }
                            mHolder.large_layout.setVisibility(View.GONE);
                            mHolder.ic_large_video.setVisibility(View.GONE);
                        }
                    } else {
                        mHolder.large_image.setVisibility(View.GONE);
                        mHolder.right_image.setVisibility(View.GONE);
                        mHolder.item_image_layout.setVisibility(View.VISIBLE);
                        if(NetUtil.isWIFIConnection(activity)||NewsApplication.getInstance().picMode){
                        	// Only the first three URLs are used. With five pictures, indexes 3
                        	// and 4 are never loaded.
                        	imageLoader.displayImage(imgUrlList.get(0),
                                    mHolder.item_image_0, options, listener);
	                        imageLoader.displayImage(imgUrlList.get(1),
	                                mHolder.item_image_1, options, listener);
	                        imageLoader.displayImage(imgUrlList.get(2),
	                                mHolder.item_image_2, options, listener);
	                         mHolder.layout_list.setVisibility(View.VISIBLE);
	                       
                        }else{
                        	mHolder.layout_list.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With no pictures, all three picture areas are hidden and nothing is loaded,
                    // which leaves a text-only row.
                    mHolder.large_image.setVisibility(View.GONE);
                    mHolder.right_image.setVisibility(View.GONE);
                    mHolder.item_image_layout.setVisibility(View.GONE);
                }

                // The badge text and color come from the item's mark; Adv and AdvThread get the
                // same text and color. Because this runs after the theme block, setBackgroundColor
                // replaces the btn_action background set there. General and any mark not listed
                // hide the badge.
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
                }else if (news.getMark() == NewsMark.Adv) {
                	mHolder.alt_mark.setText("推广");
                	mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
                    mHolder.alt_mark.setVisibility(View.VISIBLE);
                }
                else if (news.getMark() == NewsMark.AdvThread) {
                	mHolder.alt_mark.setText("推广");
                	mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
                	mHolder.alt_mark.setVisibility(View.VISIBLE);
                } else {
                    mHolder.alt_mark.setVisibility(View.GONE);
                }

                // TextUtils.isEmpty covers both null and "", so a missing abstract hides its view
                // rather than leaving a blank line.
                if (!TextUtils.isEmpty(news.getNewsAbstract())) {
                    mHolder.item_abstract.setVisibility(View.VISIBLE);
                    mHolder.item_abstract.setText(news.getNewsAbstract());
                } else {
                    mHolder.item_abstract.setVisibility(View.GONE);
                }
                mHolder.ic_video.setVisibility(View.GONE);
                mHolder.ic_large_video.setVisibility(View.GONE);
                // The selected state marks unread items: a false getReadStatus selects item_layout
                // and a true one clears it. Setting it both ways means a recycled row never keeps
                // the previous item's state.
                if (!news.getReadStatus()) {
                    mHolder.item_layout.setSelected(true);
                } else {
                    mHolder.item_layout.setSelected(false);
                }
                
                // A new popAction is made on each binding and captures this row's position for the
                // popup.
                mHolder.popicon.setOnClickListener(new popAction(position));
                mHolder.popicon_sub.setOnClickListener(new popAction(position));
                
                // The row-0 choice is made again here because the picture branches above set
                // layout_list VISIBLE. Without this step, row 0 would show both layouts.
                if(position == 0){
                	mHolder.article_layout_sub.setVisibility(View.VISIBLE);
                	mHolder.layout_list.setVisibility(View.GONE);
                }else{
                	mHolder.article_layout_sub.setVisibility(View.GONE);
                	mHolder.layout_list.setVisibility(View.VISIBLE);
                }
                
            } else if (o instanceof ListRefershItem) {
                // Refresh-marker rows hide both content layouts and both video icons.
                mHolder.layout_list.setVisibility(View.GONE);
                mHolder.ic_video.setVisibility(View.GONE);
                mHolder.ic_large_video.setVisibility(View.GONE);
                mHolder.article_layout_sub.setVisibility(View.GONE);
            }
        }
        return v;
    }
    
    /**
     * Click handler for one row's menu icons. It opens the shared popup with its top-left corner
     * at the icon's position on screen.
     */
    public class popAction implements View.OnClickListener {
        
        /**
         * Adapter position captured when the row was bound; showPop later uses it to pick the item
         * to dislike.
         */
        int position = 0;
        
        public popAction(int position){
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            
            int[] location = new int[2];
            // getLocationOnScreen gives the icon's top-left corner in screen pixels.
            // showAtLocation with NO_GRAVITY then uses these as the popup's top-left offset.
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            showPop(v, x, y, position);
            
        }
    }
    
    /**
     * Builds the popup once for the adapter, sized by WRAP_CONTENT to its layout's content.
     */
    private void initPopWindow() {
        
        View popView = inflater.inflate(R.layout.list_item_pop, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, even though it is transparent, because on older platform
        // versions PopupWindow only handles outside touches and dismissal when it has one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        
        btn_pop_close = (ImageView) popView.findViewById(R.id.btn_pop_close);
        tv_pop_dislike = (TextView) popView.findViewById(R.id.tv_pop_dislike);
        dislike = (LinearLayout)popView.findViewById(R.id.ll_pop_dislike);
    }
    
    /**
     * postion is the adapter position of the row that was clicked; x and y are the screen pixels
     * that popAction computed.
     */
    public void showPop(View parent, int x, int y, final int postion){
        
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // Focus and outside touch are set after the popup is showing, so update() is what applies
        // them to the window already on screen. Without it, the new flags would only take effect
        // the next time the popup is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.isShowing();
        
        // Both listeners are replaced on every call, so each handler holds only the position from
        // the latest opening.
        btn_pop_close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View paramView) {
                
                popupWindow.dismiss();
            }
        });
        
        dislike.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View paramView) {
                
                // The item is read before remove shifts the later entries down. The cast holds
                // because popAction is only attached in NewsBean rows. The item leaves the list at
                // once, whatever the server answers later.
                disLikeOp((NewsBean) newsList.get(postion));
                newsList.remove(postion);
                // Rebinding right after the removal keeps getCount and the row positions in step
                // with the shorter list. For example, removing index 2 of 10 leaves 9 rows, and
                // the former index 3 is then bound as row 2 with a popAction for position 2.
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
    }
    
    /**
     * Sends the item's id and content type through UserApi. Both callbacks are empty, so neither
     * success nor failure changes anything locally, and the removal in showPop has already
     * happened by then.
     */
    public void disLikeOp(NewsBean news){
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        };
        UserApi.UserUninterested(news.getNewsId(),news.getContentType(), listener, errorListener);

    }
    
    /**
     * This restyles the shared popup on theme change. Nothing in this class calls it directly, so
     * the popup keeps its layout's styling until the first ThemeChangedEvent. It also has every
     * row bound again, since the holders' own handlers show layout_list on row 0 and on
     * refresh-marker rows too.
     */
    public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
        
        if (!NewsApplication.getInstance().isNightModel) {
            tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text));
            
            Drawable d = activity.getResources().getDrawable(R.drawable.listpage_more_dislike);
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are
            // first set from its minimum size; the night branch does the same.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv_pop_dislike.setCompoundDrawables(d, null, null, null);
            btn_pop_close.setImageResource(R.drawable.listpage_more_close);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
                btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
            } else {
                dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
                btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
            }
        }else{
            tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text_night));
            
            btn_pop_close.setImageResource(R.drawable.listpage_more_close_night);
            Drawable d = activity.getResources().getDrawable(R.drawable.listpage_more_dislike_night);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv_pop_dislike.setCompoundDrawables(d, null, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
                btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
            } else {
                dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
                btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Holds one row's view references so that findViewById runs only when a row is inflated; each
     * row keeps its holder in its tag. The class is static, so its event handler reaches resources
     * through the static activity field. While its row is attached, the holder is also an EventBus
     * subscriber whose handler recolors the row's list-layout views. That handler does not touch
     * the single-article views (the _sub fields).
     */
    public static class ViewHolder {
    	RelativeLayout layout_list;
		LinearLayout article_layout_sub;
        TextView item_title;
        TextView item_source;
        TextView list_item_local;
        TextView comment_count;
        RelativeLayout comment_layout;
        TextView alt_mark;
        TextView publish_time;
        TextView item_abstract;
        ImageView right_image;
        ImageView ic_video;
        ImageView ic_large_video;
        LinearLayout item_image_layout;
        ImageView item_image_0;
        ImageView item_image_1;
        ImageView item_image_2;
        ImageView large_image;
        RelativeLayout large_layout;
        ImageView popicon;
        TextView comment_content;
        LinearLayout item_layout;
        View right_padding_view;
        View item_divider;
        View bottom_divider;
       
        //一篇文章
        TextView item_title_sub;
        TextView alt_mark_sub;
        ImageView popicon_sub;
        TextView item_source_sub;
        TextView publish_time_sub;
        ImageView large_image_sub;
        
        /**
         * greenrobot EventBus calls this on the main thread, once for each holder whose row is
         * attached when a ThemeChangedEvent is posted. It reads the same night-mode flag that
         * getView reads.
         */
        @SuppressLint("ResourceAsColor")
        public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {

            if (!NewsApplication.getInstance().isNightModel) {
                item_title.setTextColor(activity.getResources().getColor(
                        R.color.item_title));
                item_source.setTextColor(activity.getResources().getColor(
                        R.color.item_time));
                list_item_local.setTextColor(activity.getResources().getColor(
                        R.color.item_time));
                comment_count.setTextColor(activity.getResources().getColor(
                        R.color.item_time));
                publish_time.setTextColor(activity.getResources().getColor(
                        R.color.item_time));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item_layout.setBackground(activity.getResources()
                            .getDrawable(R.color.subscribe_bg));
                    right_image.setBackground(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage));
                    large_image.setBackground(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage));
                    alt_mark.setBackground(activity.getResources().getDrawable(
                            R.drawable.btn_action));
                    item_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
                    bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
                    // Both branches set layout_list VISIBLE, also on row 0 where getView hides it;
                    // the adapter's own handler has every row bound again, which hides it there.
                    if (!NewsApplication.getInstance().picMode
                            && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    item_layout.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.color.subscribe_bg));
                    right_image.setBackgroundDrawable(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage));
                    large_image.setBackgroundDrawable(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage));
                    alt_mark.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.drawable.btn_action));
                    item_divider.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.color.divider));
                    bottom_divider.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.color.divider));
                    if (!NewsApplication.getInstance().picMode
                            && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // The night branch sets the same views as the day branch, using the _night color
                // and drawable resources.
                item_title.setTextColor(activity.getResources().getColor(
                        R.color.item_title_night));
                item_source.setTextColor(activity.getResources().getColor(
                        R.color.item_time_night));
                list_item_local.setTextColor(activity.getResources().getColor(
                        R.color.item_time_night));
                comment_count.setTextColor(activity.getResources().getColor(
                        R.color.item_time_night));
                publish_time.setTextColor(activity.getResources().getColor(
                        R.color.item_time_night));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item_layout.setBackground(activity.getResources()
                            .getDrawable(R.color.subscribe_bg_night));
                    right_image.setBackground(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage_night));
                    large_image.setBackground(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage_night));
                    alt_mark.setBackground(activity.getResources().getDrawable(
                            R.drawable.btn_action_night));
                    item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    if (!NewsApplication.getInstance().picMode
                            && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    item_layout.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.color.subscribe_bg_night));
                    right_image.setBackgroundDrawable(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage_night));
                    large_image.setBackgroundDrawable(activity.getResources()
                            .getDrawable(
                                    R.drawable.small_image_holder_listpage_night));
                    alt_mark.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.drawable.btn_action_night));
                    item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
                    if (!NewsApplication.getInstance().picMode
                            && NewsApplication.mNetIsMobile) {
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_list.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }
}
