/*
 * Feeds a ViewPager with one ImageView per ImageDetail, created when the pager asks for a page and
 * removed when it drops one; each page's view doubles as its key. Images load by URL through the
 * shared ImageLoader with memory and disc caching. A tap on any page flips five views of the
 * GallaryActivity passed in, so those views must be set before the first tap.
 */
package com.gallador.mobile.topnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gallador.mobile.topnews.api.bean.ImageDetail;
import com.gallador.mobile.topnews.ui.activity.GallaryActivity;

import java.util.List;

/**
 * The gallery's pages: one image per ImageDetail. A tap on an image hides the gallery's bars and
 * caption, the next tap shows them again.
 */
public class GallaryAdapter extends PagerAdapter {
	private Context mContext;
	private List<ImageDetail> mList;
	private GallaryActivity mGallary;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GallaryAdapter(Context context, List<ImageDetail> list, GallaryActivity gallary) {
		mContext = context;
		mList = list;
		mGallary = gallary;
		// EXACTLY decodes to the view's size, and RGB_565 takes two bytes a pixel instead of four,
		// which keeps full-screen images small in memory.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so instantiateItem, which indexes mList, is not called
		// then.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBars();
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageLoader.displayImage(mList.get(position).getUrl(), imageView, options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void toggleBars() {
		// The toolbar alone decides the new state, so all five views end up alike: a visible
		// toolbar gives GONE for all, anything else gives VISIBLE.
		int visibility = mGallary.laout_toolbar.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		mGallary.imageView_back.setVisibility(visibility);
		mGallary.imageView_share_icon.setVisibility(visibility);
		mGallary.layout_editcomment.setVisibility(visibility);
		mGallary.laout_toolbar.setVisibility(visibility);
		mGallary.textView_info.setVisibility(visibility);
	}
}
