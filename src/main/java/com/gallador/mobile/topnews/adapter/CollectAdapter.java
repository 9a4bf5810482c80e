/*
 * Shows a user's saved news items as list rows and lets them be removed one at a time. Each row
 * shows the title, a source name chosen by source type, a relative publish time, a mark badge and
 * a delete icon that is visible only while MyCollectListActivity.isEditNews is set. A tap on the
 * delete icon removes the item from CollectDao, asks UserApi to remove it on the server, drops it
 * from the shared list and refreshes. When the list becomes empty, edit mode is turned off and the
 * activity's title view is reset.
 */
package com.gallador.mobile.topnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.config.NewsMark;
import com.gallador.mobile.topnews.config.NewsSourceType;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.ui.activity.MyCollectListActivity;
import com.gallador.mobile.topnews.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, not copied, so the constructor and setList share it with the
	 * caller, and a delete here also shrinks the caller's list. A null list makes getCount throw a
	 * NullPointerException.
	 */
	private ArrayList<Object> newsList = new ArrayList<Object>();
	private Context context;

	public CollectAdapter(Context context, ArrayList<Object> news) {
		this.context = context;
		newsList = news;
	}
	
	public void setList(ArrayList<Object> news) {
		newsList = news;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a delete every later item's id drops by one.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View convertView_tmp = convertView;
		ViewHolder mHolder;
		if (convertView_tmp == null) {
			convertView_tmp = LayoutInflater.from(context).inflate(R.layout.list_item_collect,null);
			mHolder = new ViewHolder();
			mHolder.textView_title = (TextView) convertView_tmp.findViewById(R.id.item_title);
			mHolder.textView_mark = (TextView) convertView_tmp.findViewById(R.id.alt_mark);
			mHolder.textView_source = (TextView) convertView_tmp.findViewById(R.id.item_source);
			mHolder.textView_publishTime = (TextView) convertView_tmp.findViewById(R.id.publish_time);
			mHolder.imageView_delete=(ImageView) convertView_tmp.findViewById(R.id.imageView_delete);
			convertView_tmp.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView_tmp.getTag();
		}
		// The delete icon follows edit mode on every bind, so a recycled row does not keep the
		// mode it was drawn in.
		if(MyCollectListActivity.isEditNews){
			mHolder.imageView_delete.setVisibility(View.VISIBLE);
		}else{
			mHolder.imageView_delete.setVisibility(View.GONE);
		}

		if (newsList.size() > position) {
			Object item = newsList.get(position);
			if (item instanceof NewsBean) {
				final NewsBean news = (NewsBean) item;

				mHolder.textView_title.setText(news.getTitle());
				if (news.getSourceType() == NewsSourceType.News) {
					mHolder.textView_source.setText(news.getFromName());
				} else if (news.getSourceType() == NewsSourceType.Thread) {
					mHolder.textView_source.setText(news.getPublisherName());
				}

				// Publish time is in seconds and is scaled to milliseconds (60 becomes 60000). It
				// is then formatted as text, and that string is what DateTimeUtils.getDateDiff
				// receives.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timePer = sdf1.format(new Date(news.getPublishTime().longValue() * 1000L));
				mHolder.textView_publishTime.setText(DateTimeUtils.getDateDiff(timePer) + "");
				// General and any unlisted mark hide the badge. Recommend, Hot and Choice each set
				// their own one-character label and background color, and show the badge again
				// because a recycled row may have hidden it.
				if (news.getMark() == NewsMark.General)
					mHolder.textView_mark.setVisibility(View.GONE);
				else if (news.getMark() == NewsMark.Recommend) {
					mHolder.textView_mark.setText("荐");
					mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_rem_background));
					mHolder.textView_mark.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.Hot) {
					mHolder.textView_mark.setText("热");
					mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_hot_background));
					mHolder.textView_mark.setVisibility(View.VISIBLE);
				} else if (news.getMark() == NewsMark.Choice) {
					mHolder.textView_mark.setText("精");
					mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_jx_background));
					mHolder.textView_mark.setVisibility(View.VISIBLE);
				} else
					mHolder.textView_mark.setVisibility(View.GONE);
			}
			
			// The listener is set anew on every bind and captures this bind's position, so a tap
			// acts on the item the row shows now. The casts in the handler assume that item is a
			// NewsBean; another type would throw ClassCastException.
			mHolder.imageView_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CollectDao db=new CollectDao(context);
					
				    db.deleteNews(((NewsBean) newsList.get(position)).getNewsId());
					
					// Both callbacks are empty, so the local delete and the list removal stand
					// whatever the server answers.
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
					// The bean is read before the removal below; after remove(position), the same
					// index holds the next item.
					UserApi.removeCollection((NewsBean) newsList.get(position), listener, errorListener);
					newsList.remove(position);
					// The same list is passed back only to fire notifyDataSetChanged, which
					// rebinds the rows with their shifted positions.
					setList(newsList);
					
					// Deleting the last item leaves edit mode and sets the activity's static title
					// view back to its edit label.
					if(newsList.size()==0){
						MyCollectListActivity.isEditNews=false;
						MyCollectListActivity.top_more_title.setText("编辑");
					}
				}
			});
		}

		return convertView_tmp;
	}

	static class ViewHolder {
		TextView textView_title;
		TextView textView_mark;
		TextView textView_source;
		TextView textView_publishTime;
		ImageView imageView_delete;
	}

}
