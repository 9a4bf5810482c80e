/*
 * Shows the images of one news item in a swipeable pager, with a caption and a toolbar for
 * comments, favourites, sharing and saving. onCreate reads the NewsBean from the "news" intent
 * extra, wires the views, sets the favourite icon from the local collection store, then asks the
 * server for the item's detail. When that response arrives, the image list is replaced and the
 * pager adapter is bound, and page changes keep the "position/total  text" caption in step. Clicks
 * go through one switch that opens dialogs, starts the comment screen, toggles the favourite or
 * saves the current image.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.GallaryAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.ImageDetail;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GallaryActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	public ImageView imageView_back, imageView_share_icon;

	private ImageView action_favor_img, ImageView_share_icon,
			ImageView_down_icon;
	public RelativeLayout layout_editcomment;
	public LinearLayout laout_toolbar;

	/**
	 * Comes from the intent extra and must be non-null, since InitView and every click path read
	 * from it.
	 */
	private NewsBean news;
	/**
	 * Stays null until the detail response is parsed, so the share and comment dialogs receive
	 * whatever value it holds at click time.
	 */
	private NewsDetailBean mNewsDetail;

	private ViewPager pager;
	/**
	 * Zero-based index of the shown page; it is printed one higher in the caption.
	 */
	private int mCurrentIndex = 0;
	public TextView textView_info;

	private TextView mCnum;

	private FrameLayout share_layout, favor_layout;
	private RelativeLayout write_comment_layout;
	private FrameLayout view_comment_layout;

	/**
	 * Starts empty and is replaced only when the parsed detail carries a non-null image list.
	 */
	private List<ImageDetail> list = new ArrayList<ImageDetail>();

	private CollectDao dbCollect;
	/**
	 * Mirrors whether the local collection store holds this news id; NewsCollect flips it together
	 * with the icon.
	 */
	private boolean hasCollected = false;

	/**
	 * Inflated on the first comment dialog and reused by every later one.
	 */
	private FrameLayout pop_window_comment_view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallary);
		// The news must be read before InitView, which dereferences it straight away.
		news = (NewsBean) getIntent().getSerializableExtra("news");
		InitView();
		InitData();
	}

	private void InitView() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		write_comment_layout = (RelativeLayout) findViewById(R.id.write_comment_layout);
		view_comment_layout = (FrameLayout) findViewById(R.id.view_comment_layout);

		favor_layout = (FrameLayout) findViewById(R.id.favor_layout);
		share_layout = (FrameLayout) findViewById(R.id.share_layout);

		pager = (ViewPager) findViewById(R.id.pager);
		layout_editcomment = (RelativeLayout) findViewById(R.id.layout_editcomment);
		textView_info = (TextView) findViewById(R.id.textView_info);
		textView_info.setMovementMethod(ScrollingMovementMethod.getInstance());
		laout_toolbar = (LinearLayout) findViewById(R.id.layout_toolbar);

		action_favor_img = (ImageView) findViewById(R.id.action_favor_img);

		ImageView_share_icon = (ImageView) findViewById(R.id.ImageView_share_icon);
		ImageView_down_icon = (ImageView) findViewById(R.id.ImageView_down_icon);
		imageView_share_icon = (ImageView) findViewById(R.id.imageView_share_icon);

		mCnum = (TextView) findViewById(R.id.action_comment_count);

		imageView_back.setOnClickListener(this);
		write_comment_layout.setOnClickListener(this);
		view_comment_layout.setOnClickListener(this);

		favor_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);

		ImageView_share_icon.setOnClickListener(this);
		ImageView_down_icon.setOnClickListener(this);
		imageView_share_icon.setOnClickListener(this);
		pager.setOnPageChangeListener(this);

		// A count of zero or below hides the badge; otherwise, for example, 12 is shown as "12".
		if (news.getCommentNum() <= 0) {
			mCnum.setVisibility(View.GONE);
		} else {
			mCnum.setText("" + news.getCommentNum());
		}

		dbCollect = new CollectDao(GallaryActivity.this);
		// The initial icon reflects only the local database, not the server.
		hasCollected = dbCollect.isNewsCollected(news.getNewsId());
		if (hasCollected) {
			action_favor_img.setImageDrawable(NewsApplication.getInstance()
					.getApplicationContext().getResources()
					.getDrawable(R.drawable.icon_collected_white));
		} else {
			action_favor_img.setImageDrawable(NewsApplication.getInstance()
					.getApplicationContext().getResources()
					.getDrawable(R.drawable.icon_collect_white));
		}
	}

	private void InitData() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Acts only when the "ok" field is the string "true"; a missing field yields the
				// default "" and is ignored. Any exception from parsing or from loadGallery,
				// including reading index 0 of an empty image list, is caught below and only
				// printed, so the pager stays without an adapter.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						mNewsDetail = NewsApi.getNewsDetail(response);
						if (mNewsDetail != null
								&& mNewsDetail.getImageDetailList() != null) {
							list = mNewsDetail.getImageDetailList();
						}
						loadGallery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		NewsApi.getNewsDetail(news.getNewsId(), listener, errorListener);
	}

	/**
	 * Builds a fresh adapter over the current list each time, restores the remembered page, and
	 * writes the caption. For example, index 0 of 5 images with text "abc" gives "1/5  abc".
	 */
	private void loadGallery() {
		GallaryAdapter adapter = new GallaryAdapter(GallaryActivity.this, list,
				GallaryActivity.this);
		pager.setAdapter(adapter);

		pager.setCurrentItem(mCurrentIndex);
		textView_info.setText((mCurrentIndex + 1) + "/" + list.size() + "  "
				+ list.get(mCurrentIndex).getText());
	}

	@Override
	public void onClick(View v) {
		// All three share ids open the same DialogShare, so a change to sharing must be made in
		// each branch.
		switch (v.getId()) {
		case R.id.write_comment_layout:
			initPopupWindow_Comment();
			break;
		case R.id.view_comment_layout:
			Intent intent = new Intent(GallaryActivity.this,
					CommentActivity.class);
			intent.putExtra("id", news.getNewsId());
			startActivity(intent);
			break;
		case R.id.favor_layout:
			NewsCollect();
			break;
		case R.id.share_layout:
			Dialog shareDialog = new DialogShare(GallaryActivity.this,
					mNewsDetail);
			shareDialog.show();
			break;
		case R.id.ImageView_share_icon:
			shareDialog = new DialogShare(GallaryActivity.this, mNewsDetail);
			shareDialog.show();
			break;
		case R.id.ImageView_down_icon:
			savePic();
			break;
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_share_icon:
			shareDialog = new DialogShare(GallaryActivity.this, mNewsDetail);
			shareDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Updates only for an in-range index that differs from the current one. The caption is
		// scrolled back to the top because ScrollingMovementMethod keeps the previous offset. For
		// example, swiping to index 2 of 5 shows "3/5  ..." from its first line.
		if (index >= 0 && index <= list.size() - 1 && mCurrentIndex != index) {
			textView_info.scrollTo(0, 0);
			mCurrentIndex = index;
			textView_info.setText((mCurrentIndex + 1) + "/" + list.size() + "  "
					+ list.get(index).getText());
		}
	}

	/**
	 * Toggles the favourite. The flag, local database, icon and toast change first, and the server
	 * call follows, with its success and failure callbacks doing nothing. The local state
	 * therefore never waits on or rolls back with the network, and any exception is caught and
	 * printed.
	 */
	public void NewsCollect() {
		try {
			if (hasCollected) {
				hasCollected = false;
				dbCollect.deleteNews(news.getNewsId());
				action_favor_img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_collect_white));
				Toast.makeText(GallaryActivity.this, "已取消收藏",
						Toast.LENGTH_SHORT).show();

				// 服务器网络删除收藏。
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

				UserApi.removeCollection(news, listener, errorListener);

			} else {
				hasCollected = true;
				// Stores the news serialized as JSON under its id, so the collection can be
				// rebuilt without a network request.
				dbCollect.add(news.getNewsId(), news.toJson().toString());
				action_favor_img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_collected_white));
				Toast.makeText(GallaryActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();

				// 服务器网络收藏。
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
				UserApi.collectContent(news, listener, errorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化评论对话框
	 */
	private void initPopupWindow_Comment() {
		// The fresh LayoutParams replace the window's attributes. x is 0 and y takes the second
		// value returned by CommonUtil.getDeviceWH.
		Dialog dialog = new DialogComment(this, mNewsDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] wh = CommonUtil.getDeviceWH(this);
		lp.x = 0;
		lp.y = wh[1];
		dialogWindow.setAttributes(lp);

		// Inflated once and then kept, so the typed state of the comment view carries over between
		// openings.
		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater
					.from(GallaryActivity.this).inflate(
							R.layout.pop_window_comment, null);
		}
		dialog.setContentView(pop_window_comment_view);
		// ADJUST_RESIZE lets the window shrink when the keyboard appears, and the layout call then
		// makes it full width with wrapped height.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private void savePic() {
		// Saves only when the index lies inside the list and the entry is non-null. The toast is
		// shown straight after the call, whatever saveImage did.
		if (list!=null && mCurrentIndex < list.size() && list.get(mCurrentIndex)!= null) {
			String url = list.get(mCurrentIndex).getUrl();
			CommonUtil.saveImage(this,url);
			Toast.makeText(this, "图片已保存,请到SD卡tiexue目录下查看", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String getPageName() {
		return "GallaryActivity";
	}

}
