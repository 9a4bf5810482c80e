/*
 * Binds a list of ApiMessageBean to item_notice rows: sender name, time since the message was
 * sent, reply text, and the answered comment behind a fixed prefix. Rows are recycled, and each
 * keeps its child views in a ViewHolder set as its tag. The adapter holds the caller's list object
 * itself; setList replaces it and redraws.
 */
package com.gallador.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the user's messages: who replied, when, the reply and the comment it answers. Taps are
 * handled by the list's owner.
 */
public class NoticeListAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater = null;
	ArrayList<ApiMessageBean> msgList;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public NoticeListAdapter(Activity activity, ArrayList<ApiMessageBean> mList) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		msgList = mList;
		// NONE leaves avatars unscaled; caching in memory and on disc spares a refetch when a row
		// scrolls back into view.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setList(ArrayList<ApiMessageBean> mList) {
		msgList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not reached with it.
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when setList reorders the messages.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mHolder;
		// Views are looked up only when a row is first inflated; a recycled row gets them back
		// from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_notice, null);
			mHolder = new ViewHolder();
			mHolder.user_image = (ImageView) view.findViewById(R.id.item_userface);
			mHolder.item_username = (TextView) view.findViewById(R.id.item_username);
			mHolder.publish_time = (TextView) view.findViewById(R.id.publish_time);
			mHolder.item_title = (TextView) view.findViewById(R.id.item_title);
			mHolder.target_content = (TextView) view.findViewById(R.id.target_content);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		ApiMessageBean msg = msgList.get(position);
		mHolder.item_username.setText(msg.getUserName());
		// Seconds since the epoch, shown relative to now.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(msg
				.getCreateTime() * 1000L));
		// Example: CreateTime 1,000 becomes 1,000,000 ms before formatting; getDateDiff receives
		// the formatted local-time text, not a number.
		mHolder.publish_time.setText(DateTimeUtils.getDateDiff(date));
		mHolder.item_title.setText(msg.getContent());
		mHolder.target_content.setText("回复我的评论：" + msg.getTargetContent());
		// Avatars load only on Wi-Fi or in picture mode, as in the other lists.
		if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
			imageLoader.displayImage(msg.getUserIcon(), mHolder.user_image, options);
		}
		return view;
	}

	/**
	 * Cached child views of one row, so binding skips repeated findViewById.
	 */
	static class ViewHolder {
		ImageView user_image;
		TextView item_username;
		TextView publish_time;
		TextView item_title;
		TextView target_content;
	}
}
