/*
 * Binds reply items to comment rows showing the publisher, a relative time, the content, like and
 * comment counts and an avatar. Each bind reads this device's stored vote for the reply from
 * NewsCommentVoteDao to choose the liked or unliked look. A tap on the like area raises the
 * reply's own count, restyles the row and posts a ConstantApi.DINGREPLY message carrying the reply
 * to a new UserOptHandler. A tap on the comment area opens NoticeDetailActivity with an
 * ApiMessageBean built from the reply. Avatars go through the shared Universal Image Loader
 * instance only on Wi-Fi or in picMode.
 */
package com.gallador.mobile.topnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.ConstantApi;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.handler.UserOptHandler;
import com.gallador.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoreCmtListAdapter extends BaseAdapter {
	/**
	 * A null list gives zero rows, so ListView does not call getView, which reads the list without
	 * a null check.
	 */
	ArrayList<ReplyBean> replyList;
	LayoutInflater inflater = null;
	Activity activity;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int imgWidth = 480;

	public MoreCmtListAdapter(Activity activity,
			ArrayList<ReplyBean> mList) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.replyList = mList;

		// Images are cached in memory and on disk and drawn unscaled in RGB_565, which uses two
		// bytes per pixel. EXIF orientation is ignored, and the old image stays in place until the
		// new one arrives.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(false).build();
		// Replaces the 480 default with the display width in pixels.
		imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public void setList(ArrayList<ReplyBean> mList) {
		this.replyList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == replyList ? 0 : replyList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list gives null; on a non-empty list, a position past the end throws
		// IndexOutOfBoundsException.
		return (null == replyList || replyList.size() == 0) ? null : replyList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView_tmp = convertView;
		ViewHolder mHolder;
		if (convertView_tmp == null) {
			convertView_tmp = inflater.inflate(R.layout.item_morecmt, null);
			mHolder = new ViewHolder();
			// item_title and news_title below look up the same view id, so both fields hold one
			// TextView; the content is written through news_title.
			mHolder.item_title = (TextView) convertView_tmp
					.findViewById(R.id.item_title);
			mHolder.item_source = (TextView) convertView_tmp
					.findViewById(R.id.item_username);
			mHolder.user_image = (ImageView) convertView_tmp
					.findViewById(R.id.item_userface);
			mHolder.publish_time = (TextView) convertView_tmp
					.findViewById(R.id.publish_time);

			mHolder.news_title = (TextView) convertView_tmp
					.findViewById(R.id.item_title);

			mHolder.ding_image = (ImageView) convertView_tmp
					.findViewById(R.id.ding_img);
			mHolder.ding_count = (TextView) convertView_tmp
					.findViewById(R.id.dingCount);
			// The comment count is shown in the caiCount view, whose row area cai_layout opens the
			// reply's detail.
			mHolder.comment_count = (TextView) convertView_tmp
					.findViewById(R.id.caiCount);
			mHolder.ding_layout = (LinearLayout) convertView_tmp
					.findViewById(R.id.ding_layout);
			mHolder.cai_layout = (LinearLayout) convertView_tmp
					.findViewById(R.id.cai_layout);
			convertView_tmp.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView_tmp.getTag();
		}
		if (replyList.size() > position) {
			final ReplyBean reply = replyList.get(position);
			mHolder.item_source.setText(reply.getPublisherName());

			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The stored time is in seconds. longValue makes the product a long, so 1500000000
			// becomes 1500000000000 ms without int overflow.
			String timePer = sdf1.format(new Date(reply.getCreateTime()
					.longValue() * 1000));

			// Set here for both vote branches. The unliked branch does not set the text again, so
			// this is the count it shows.
			mHolder.ding_count.setText(reply.getDingCount() + "");
			mHolder.comment_count.setText(reply.getCommentCount() + "");
			mHolder.publish_time.setText(DateTimeUtils.getDateDiff(timePer)
					+ "");

			mHolder.news_title.setText(reply.getContent());

			// Every callback is empty; the listener only fills displayImage's parameter.
			ImageLoadingListener iconlistener = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {

				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			};

			// A new DAO is built on every bind and queried by reply id; any stored value other
			// than 1 takes the unliked branch.
			NewsCommentVoteDao db = new NewsCommentVoteDao(activity);
			// A stored vote of 1 means this reply was already liked on this device. The row then
			// shows the clicked icon, the count (which holds that like) and no click handler.
			if (db.getCommentVote(reply.getId()) == 1) {
				mHolder.ding_image.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.ding_has_clicked));
				// The server's count and a tapped reply's own count already hold this like.
				mHolder.ding_count.setText(reply.getDingCount() + "");
				mHolder.ding_layout.setOnClickListener(null);
				mHolder.ding_count.setTextColor(activity.getResources()
						.getColor(R.color.content_item_btn_text_color_clicked));
			} else {
				// A recycled row may come from a liked reply, so the unliked look is set again.
				mHolder.ding_image.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.ding_normal));
				mHolder.ding_count.setTextColor(activity.getResources()
						.getColor(R.color.item_time));
				final ViewHolder holder = mHolder;
				// The handler removes itself first, so a second tap does nothing. The like is
				// stored and sent through UserOptHandler, and counted in the reply itself, so the
				// row still shows it when bound again.
				mHolder.ding_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.ding_layout.setOnClickListener(null);
						reply.setDingCount(reply.getDingCount() + 1);
						holder.ding_count.setText(reply.getDingCount()
								+ "");
						holder.ding_count.setTextColor(activity.getResources()
								.getColor(
										R.color.content_item_btn_text_color_clicked));
						holder.ding_image.setImageDrawable(activity
								.getResources().getDrawable(
										R.drawable.ding_has_clicked));
						new UserOptHandler(activity).obtainMessage(
								ConstantApi.DINGREPLY, reply)
								.sendToTarget();
					}
				});
			}
			// Set on every bind, so the tap uses the reply the row shows now. The reply id fills
			// both the top comment id and the message id, and the bean travels under the extra key
			// msg.
			mHolder.cai_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ApiMessageBean apiMessage = new ApiMessageBean();
					apiMessage.setTopCommentId(reply.getId());
					apiMessage.setID(reply.getId());
					apiMessage.setTargetContent(reply.getContent());
					apiMessage.setUserName(reply.getPublisherName());

					Intent intent = new Intent(activity, NoticeDetailActivity.class);
					intent.putExtra("msg", apiMessage);
					activity.startActivity(intent);
				}
			});

			// Avatars load only on Wi-Fi or when picMode is on. Otherwise the placeholder is put
			// back, so a recycled row does not show another user's avatar.
			if (NetUtil.isWIFIConnection(activity)
					|| NewsApplication.getInstance().picMode) {
				imageLoader.displayImage(reply.getPublisherIcon(),
						mHolder.user_image, options, iconlistener);
			} else {
				mHolder.user_image.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.avatar_holder));
			}
		}
		return convertView_tmp;
	}

	/**
	 * Caches each row's view lookups in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView item_title;
		TextView item_source;
		TextView item_abstract;
		TextView news_title;
		ImageView user_image;
		ImageView news_image;
		TextView comment_count;
		LinearLayout ding_layout;
		LinearLayout cai_layout;
		TextView ding_count;
		ImageView ding_image;
		TextView publish_time;
	}
}
