/*
 * Binds replies to rows showing the publisher, a relative time, a like count, an avatar and the
 * reply text, with a replied-to user's name shown in color. Each bind reads the stored vote for
 * the reply from NewsCommentVoteDao. When an unliked row's like area is tapped, the handler raises
 * the reply's own count, restyles the row and posts ConstantApi.DINGREPLY carrying the reply to a
 * new UserOptHandler. The text comes from the content alone when the article id is 0; otherwise it
 * gets a reply prefix when the target comment differs from the top target comment. Avatars load
 * only on Wi-Fi or in picMode.
 */
package com.gallador.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.handler.UserOptHandler;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyListAdapter extends BaseAdapter {
	/**
	 * A null list gives zero rows, so getView, which reads the list unchecked, is not reached.
	 */
	ArrayList<ReplyBean> replyList;
	LayoutInflater inflater = null;
	Activity activity;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int imgWidth = 480;

	public ReplyListAdapter(Activity activity,
			ArrayList<ReplyBean> mList) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.replyList = mList;

		// Caches images in memory and on disk, draws them unscaled in RGB_565, and leaves the old
		// image shown while a new one loads.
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
		// A null or empty list gives null; past the end of a non-empty list, get throws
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
			convertView_tmp = inflater.inflate(R.layout.reply_list_item, null);
			mHolder = new ViewHolder();
			mHolder.item_title = (TextView) convertView_tmp
					.findViewById(R.id.item_title);
			mHolder.item_source = (TextView) convertView_tmp
					.findViewById(R.id.item_username);
			mHolder.user_image = (ImageView) convertView_tmp
					.findViewById(R.id.item_userface);
			mHolder.publish_time = (TextView) convertView_tmp
					.findViewById(R.id.publish_time);
			mHolder.ding_image = (ImageView) convertView_tmp
					.findViewById(R.id.ding_img);
			mHolder.ding_count = (TextView) convertView_tmp
					.findViewById(R.id.dingCount);
			mHolder.ding_layout = (LinearLayout) convertView_tmp
					.findViewById(R.id.ding_layout);
			convertView_tmp.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView_tmp.getTag();
		}
		if (replyList.size() > position) {
			final ReplyBean reply = replyList.get(position);
			NewsCommentVoteDao commentdb = new NewsCommentVoteDao(activity);

			// Any nonzero stored vote counts as liked here, so values other than 1 also lock the
			// like area.
			int type = commentdb.getCommentVote(reply.getId());
			if (type != 0) {
				mHolder.ding_image.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.ding_has_clicked));
				// The server's count and a tapped reply's own count already hold this device's
				// like.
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
				mHolder.ding_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is removed first, so repeated taps send only one message.
						// The like is counted in the reply itself, so a later bind still shows it.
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

						// A new handler is made for each tap, and the message carries the reply as
						// its object.
						new UserOptHandler(activity).obtainMessage(
								ConstantApi.DINGREPLY, reply)
								.sendToTarget();
					}
				});
			}

			mHolder.item_source.setText(reply.getPublisherName());

			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Seconds are scaled to milliseconds in long arithmetic (1500000000 becomes
			// 1500000000000), and the formatted string is what getDateDiff receives.
			String timePer = sdf1.format(new Date(reply.getCreateTime()
					.longValue() * 1000));
			mHolder.publish_time.setText(DateTimeUtils.getDateDiff(timePer)
					+ "");

			// With article id 0, the text is taken as is. When it holds the two-character reply
			// marker, the part from just after the marker to the first full-width colon is
			// colored. For 回复abc：hi the marker is at 0, fstart is 2 and fend is 5, so abc is
			// colored.
			if (reply.getArticleId() == 0) {
				if (reply.getContent().contains("回复")) {
					int fstart = reply.getContent().indexOf("回复") + 2;
					int fend = reply.getContent().indexOf("：");
					SpannableStringBuilder style = new SpannableStringBuilder(
							reply.getContent());

					// indexOf gives -1 when there is no colon, and the colon may also come before
					// the marker. In both cases fend is not past fstart, and the text is shown
					// plain.
					if (fend > fstart) {
						// With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the span's end
						// takes the color; text inserted at its start does not.
						style.setSpan(new ForegroundColorSpan(Color
								.parseColor("#006699")), fstart, fend,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mHolder.item_title.setText(style);
					} else
						mHolder.item_title.setText(reply.getContent());
				} else {
					mHolder.item_title.setText(reply.getContent());
				}
			} else {
				// A reply whose target comment is not the top target comment gets the prefix 回复,
				// the target user's name and a full-width colon. With name abc and content hi, the
				// text is 回复abc：hi; indexOf finds abc at 2, so fend is 5 and only the name is
				// colored.
				if (reply.getTargetCommentId() != reply.getTopTargetCommentId()) {
					String realContent = "回复" + reply.getTargetUserName() + "："
							+ reply.getContent();
					int fstart = realContent.indexOf(reply.getTargetUserName());
					int fend = fstart + reply.getTargetUserName().length();
					SpannableStringBuilder style = new SpannableStringBuilder(
							realContent);
					style.setSpan(new ForegroundColorSpan(Color
							.parseColor("#006699")), fstart, fend,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mHolder.item_title.setText(style);
				} else {
					// When the target and top target comment ids match, the content is shown with
					// no prefix.
					String realContent = reply.getContent();
					mHolder.item_title.setText(realContent);
				}
			}

			// The unliked branch above sets no count text, so this line supplies it; for liked
			// rows it repeats the same value.
			mHolder.ding_count.setText(reply.getDingCount() + "");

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
			// Avatars load only on Wi-Fi or in picMode. Otherwise the placeholder is put back, so
			// a recycled row does not show another user's avatar.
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
		ImageView user_image;
		TextView comment_count;
		LinearLayout ding_layout;
		TextView ding_count;
		ImageView ding_image;
		TextView publish_time;
	}
}
