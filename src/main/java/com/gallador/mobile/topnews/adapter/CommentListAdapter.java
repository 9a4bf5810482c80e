/*
 * Binds a list of ReplyBean comments to rows of an AdapterView. Each row is inflated once, and its
 * child views are cached in a ViewHolder stored in the view tag, so recycled rows are rebound
 * without further lookups. Binding a row sets the comment text, publisher name, time text and
 * article title. It also wires a tap on the article area to open the article detail screen. The
 * delete button opens a confirmation dialog that removes the reply from the shared list, refreshes
 * the rows and, for some accounts, asks the server to delete it. Because the adapter keeps the
 * caller's list reference, removals here also change the caller's list.
 */
package com.gallador.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter
{
	Activity activity;
	LayoutInflater inflater = null;
	ArrayList<ReplyBean> replyList;
	DisplayImageOptions options;
	/**
	 * One ImageLoader instance is shared by every adapter, so the memory and disk caches are
	 * shared too.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The 480 default is replaced in the constructor by the display width.
	 */
	protected int imgWidth = 480;

	public CommentListAdapter(Activity activity, ArrayList<ReplyBean> mList)
	{
		this.activity = activity;
		inflater=LayoutInflater.from(activity);
		replyList=mList;
		// Images are cached in memory and on disk and are not rescaled. RGB_565 uses 2 bytes per
		// pixel instead of the 4 bytes of ARGB_8888. With resetViewBeforeLoading(false), a
		// recycled ImageView keeps its old picture until the new one arrives.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false).resetViewBeforeLoading(false).build();
		imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Swaps in a new list and redraws the rows. Null is accepted, because getCount then reports 0
	 * rows.
	 */
	public void setList(ArrayList<ReplyBean> mList)
	{
		replyList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (replyList == null) ? 0 : replyList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for a null or empty list. Otherwise an index outside the list throws from
		// ArrayList.get.
		return (replyList == null || replyList.size() == 0) ? null : replyList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift after a row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder mHolder;
		if (view == null)
		{
			// Inflating without a parent means the layout parameters on the XML root are not
			// applied.
			view = inflater.inflate(R.layout.comment_list_item, null);
			mHolder = new ViewHolder();
			mHolder.item_title = (TextView) view.findViewById(R.id.item_title);
			mHolder.item_source = (TextView) view.findViewById(R.id.item_username);
			mHolder.user_image = (ImageView) view.findViewById(R.id.item_userface);
			mHolder.publish_time = (TextView) view.findViewById(R.id.publish_time);
			mHolder.news_title = (TextView) view.findViewById(R.id.news_title);
			mHolder.newsContent = (LinearLayout) view.findViewById(R.id.newscontent);
			mHolder.delete = (TextView) view.findViewById(R.id.delete);
			// The holder rides in the tag so that the else branch can reuse the cached child
			// views.
			view.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) view.getTag();
		}
		// If the position is past the end of the list, the view is returned unbound, so a recycled
		// row keeps its previous content.
		if (replyList.size() > position)
		{
			final ReplyBean reply = replyList.get(position);
			mHolder.item_title.setText(reply.getContent());
			mHolder.item_title.setVisibility(View.VISIBLE);
			mHolder.item_source.setText(reply.getPublisherName());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The stored time is in seconds and is multiplied by 1000 to get milliseconds. The L
			// suffix makes the product a long: 1500000000 × 1000 = 1.5e12, which is beyond int
			// range.
			String date = simpleDateFormat.format(new Date(reply.getCreateTime() * 1000L));
			// Whatever getDateDiff returns is turned into text by the + "" concatenation.
			mHolder.publish_time.setText(DateTimeUtils.getDateDiff(date) + "");
			mHolder.news_title.setText(reply.getArticleTitle());
			// The listeners are set again on every bind, so a recycled row acts on the reply it
			// now shows, captured in the final variable.
			mHolder.newsContent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ActivityJumpControl.getInstance(activity).gotoNewsDetail(reply.getArticleId(), reply.getArticleTitle());
				}
			});
			mHolder.delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The builder is kept in the adapter field so the nested listeners can dismiss
					// it. Each delete tap replaces it.
					builder = MyAndroidDialogBuilder.getInstance(activity);
					builder.withContent("确定删除？").withConfirm_text("确定").withcancel_text("取消").setContentClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							builder.dismiss();
						}
					}).setConfirmClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The row is removed locally and redrawn before any server call, so it
							// disappears whatever the server later answers.
							replyList.remove(reply);
							notifyDataSetChanged();
							try
							{
								UserBean mUser = null;
								// The stored account JSON is parsed into a UserBean. An empty
								// string or invalid JSON leaves mUser null, and then no server
								// request is made.
								String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
								if (StringUtils.isNotEmpty(userStr))
								{
									try
									{
										JSONObject response = new JSONObject(userStr);
										mUser = UserBean.parse(response);
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
								// only tokenType "1" accounts delete the comment on the server
								if (mUser != null && "1".equals(mUser.getTokenType()))
								{
									// The response and error callbacks are empty, so the server's
									// answer does not affect the list.
									Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
									{
										@Override
										public void onResponse(JSONObject arg0)
										{
										}
									};
									Response.ErrorListener errorListener = new Response.ErrorListener()
									{
										@Override
										public void onErrorResponse(VolleyError error)
										{
										}
									};
									// The server is asked to delete the comment by its reply id.
									UserApi.UserCommentDel(reply.getId(), listener, errorListener);
								}
							} catch (Exception e)
							{
							}
							// This still runs after any exception, because the surrounding catch
							// swallows it.
							builder.dismiss();
						}
					}).setCancelClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							builder.dismiss();
						}
					}).show();
				}
			});
			ImageLoadingListener iconlistener = new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			};
			// The avatar loads only on Wi-Fi or when picMode is on. Otherwise the placeholder is put
			// back, so a recycled row does not show another user's avatar.
			if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode)
			{
				// The avatar is loaded asynchronously with the cache options from the constructor.
				imageLoader.displayImage(reply.getPublisherIcon(), mHolder.user_image, options, iconlistener);
			} else
			{
				mHolder.user_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.avatar_holder));
			}
		}

		return view;
	}

	/**
	 * One field is shared by all rows; it holds the dialog from the most recent delete tap.
	 */
	MyAndroidDialogBuilder builder;

	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder
	{
		TextView item_title;// 标题
		TextView publish_time;// 日期
		ImageView news_image;// 新闻图片
		TextView item_abstract;// 摘要
		TextView comment_count;// 论坛回复列表数量
		TextView item_source;
		ImageView ding_image;// 顶
		ImageView user_image;
		TextView ding_count;
		LinearLayout newsContent;
		TextView news_title;
		TextView delete;
	}
}
