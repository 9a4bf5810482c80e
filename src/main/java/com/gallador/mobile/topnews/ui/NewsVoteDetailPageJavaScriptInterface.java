/*
 * Serves a news detail page shown in a WebView, whose JavaScript calls these methods through the
 * Android JavaScript bridge. Getter methods return HTML fragments built from the NewsDetailBean:
 * title and source, the two-option vote block, ding and bury buttons, related reading with ads
 * mixed in, and comment sections. Action methods record votes in local DAOs before firing Volley
 * requests, and they open dialogs, activities or ads. Bridge calls run off the UI thread, so view
 * and navigation work is posted to mHandler, and results go back to the page through
 * loadUrl("javascript:...") calls. Reply paging shares replyList, hasNext, isLoadingReply and
 * nextReplyList: getData_Reply fetches a page, and appendReply stores the merged list for
 * getNewReply to render.
 */
package com.gallador.mobile.topnews.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobad.feeds.NativeResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.adbean.GalladorADBean;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ImgAndTxtBean;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.RelevantBean;
import com.gallador.mobile.topnews.api.bean.RelevantList;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.config.NewsSourceType;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.db.dao.NewsVoteDao;
import com.gallador.mobile.topnews.db.dao.VoteDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsVoteDetailPageJavaScriptInterface implements Serializable {

	private static final long serialVersionUID = 8822035600942552458L;

	/**
	 * Host activity, used for the DAOs, window metrics, toasts, dialogs and activity launches.
	 */
	Activity mContext = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions;
	/**
	 * Starts at 480 and is replaced in the constructor by the display width; it is the width sent
	 * to the page for every downloaded image.
	 */
	protected int imgWidth = 480;

	/**
	 * Last height the page reported through getArticleHeight; it stays 0 until the page reports
	 * one.
	 */
	private float ArticleHeight = 0;

	private UMSocialService mController;
	/**
	 * Must be set through setShareGuideListener before the first ding that runs dingthreadOp,
	 * because it is called without a null check.
	 */
	ShareGuideListener shareGuideListener;
	/**
	 * Must be set through setNewsCollectListener before the page calls NewsCollect.
	 */
	NewsCollectListener newsCollectListener;

	private UmengListener umengListener = new UmengListener();

	WebView mWebView;
	NewsDetailBean mNewsDetail;

	/**
	 * mADRelative is the view that ad impressions are recorded against and the view whose click is
	 * triggered to hand an ad click to the ad SDK.
	 */
	RelativeLayout mADRelative, mJDRelative;

	/**
	 * Rebuilt on every share, comment-dialog and comment-ding call, so each call reports its own
	 * copy of the content fields.
	 */
	UmengListener listener;
	HashMap<String, String> map;

	FrameLayout pop_window_share_view = null;
	/**
	 * Inflated on the first comment dialog and reused as the content view of every later one.
	 */
	FrameLayout pop_window_comment_view = null;

	JSONObject eventObject;

	/**
	 * Reply paging flag read by the page through hasNext(): 2 means no further page will be
	 * fetched, and 1 means more may come.
	 */
	int hasNext = 1;

	/**
	 * Created without a looper, so it posts to the thread that constructed this object, normally
	 * the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Flipped on every maodian call, so successive calls alternate between the two reply flags.
	 */
	boolean isZuixin = false;
	boolean hasRemenReply = false;
	boolean hasZuixinReply = false;
	/**
	 * True while a reply page request is in flight, so getData_Reply starts at most one request at
	 * a time.
	 */
	boolean isLoadingReply = false;

	/**
	 * Whole accumulated reply list from the last appendReply; getNewReply renders all of it each
	 * time.
	 */
	ArrayList<ReplyBean> nextReplyList;

	/**
	 * Accumulates fetched reply pages, and its current page number drives which page getData_Reply
	 * asks for next.
	 */
	ReplyList replyList;

	/**
	 * Per-news ding and bury state: 0 means no choice, 1 means ding, any other value means bury.
	 */
	NewsVoteDao db;
	/**
	 * Per-comment ding state; a non-zero value marks the comment as already dinged.
	 */
	NewsCommentVoteDao commentdb;

	/**
	 * 构建详情页的JS接口
	 */
	public NewsVoteDetailPageJavaScriptInterface(Activity context,
			WebView detail, NewsDetailBean mNewsDetail,
			RelativeLayout adRes, RelativeLayout mJDRes) {
		mContext = context;
		mWebView = detail;
		this.mNewsDetail = mNewsDetail;
		this.mADRelative = adRes;
		this.mJDRelative = mJDRes;

		// Disk caching must stay on, because download looks up the cached file after loading and
		// sends only that local path to the page. RGB_565 uses two bytes per pixel, and
		// ImageScaleType.NONE keeps the source size, so the height ratio computed in download
		// stays correct.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false)
				.considerExifParams(false).build();

		// Leaves 10 pixels of the display width as margin; for example, a 1080-pixel-wide display
		// gives an imgWidth of 1070.
		imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth() - 10;

		// Empty reply list; getData_Reply treats a current page of 0 or less as nothing loaded
		// yet.
		replyList = new ReplyList();
		
		db = new NewsVoteDao(mContext);
		commentdb = new NewsCommentVoteDao(mContext);
	}

	@JavascriptInterface
	public String getTitlePre() {
		// Source icon at a fixed 36px height, followed by the source name as a link; both values
		// are inserted as given.
		String preTitle = "<img style='height: 36px;' src='"
				+ mNewsDetail.getSourcePicUrl() + "' />";
		String sourceName = "<a class='content_from' href='#' >"
				+ mNewsDetail.getSource() + "</a>";
		return preTitle + sourceName;
	}

	@JavascriptInterface
	public String getTitle() {
		return mNewsDetail.getTitle();
	}

	@JavascriptInterface
	public String getSource() {
		String name = "";
		// The source type picks the name: the from-name for News and the publisher name for
		// Thread. Any other type leaves the name empty, so the link reads only the prefix.
		if (mNewsDetail.getSourceType() == NewsSourceType.News)
			name = mNewsDetail.getFromName();
		else if (mNewsDetail.getSourceType() == NewsSourceType.Thread)
			name = mNewsDetail.getPublisherName();

		String source = "<a class=\"content-from\" href=\"#\">转自 " + name + "</a>";

		return source;
	}

	@JavascriptInterface
	public String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The publish time is in seconds. Multiplying by the long 1000L keeps the millisecond
		// value from overflowing an int, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms.
		// The format uses the device's default time zone.
		String time = df.format(new Date(mNewsDetail.getPublishTime() * 1000L));
		String name = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News)
			name = mNewsDetail.getFromName();
		else if (mNewsDetail.getSourceType() == NewsSourceType.Thread)
			name = mNewsDetail.getPublisherName();

		return name + "<time >" + time + "</time>";
	}

	@JavascriptInterface
	public String getBody() {
		// Concatenating with "" turns a null content into the text "null" instead of throwing.
		return "" + mNewsDetail.getOriginalContent();
	}

	/**
	 * 文章内容区域高度取得
	 */
	@JavascriptInterface
	public void getArticleHeight(float articleHeight) {
		this.ArticleHeight = articleHeight;
	}

	/**
	 * 文章内容区域高度取得
	 */
	public float height() {
		return ArticleHeight;
	}

	/**
	 * 投票列表
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getNewsVote() {

		// Only content type 51 carries a vote block; for any other type the page receives an empty
		// fragment.
		if(mNewsDetail.getContentType() != 51){
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		VoteDao voteDao = new VoteDao(mContext);
		// A positive stored status renders the result bars. Otherwise the two choice buttons are
		// rendered.
		int status = voteDao.getNewsVote(mNewsDetail.getNewsId());

		if (status > 0) {
			
			// Needs at least two entries in the vote list. Math.rint rounds halves to even: 1 and
			// 2 votes give 33% and 67%, and 1 and 7 votes give 12% (12.5) and 88% (87.5). With 0
			// and 0 votes the division gives NaN, and casting NaN to int yields 0, so both bars
			// show 0%.
			int vote0 = mNewsDetail.getVoteList().get(0).getSupportNum();
			int vote1 = mNewsDetail.getVoteList().get(1).getSupportNum();
			int p1 = (int) Math.rint((vote0 * 100f) / (vote0 + vote1));
			int p2 = (int) Math.rint((vote1 * 100f) / (vote0 + vote1));
			int vote_count = vote0 + vote1;
			
			sb.append("<div class=\"item-vote\">");
			sb.append("<span>"+p1+"%</span>");
			sb.append("<div class=\"progressbar\">");
			sb.append("<div class=\"progress\" style=\"width: "+p1+"%\"></div>");
			sb.append("</div>");
			sb.append("<p>"+escapeHtml(mNewsDetail.getVoteList().get(0).getContent())+"</p>");
			sb.append("</div>");
			sb.append("<div class=\"item-vote box-vote-red\">");
			sb.append("\t<span>"+p2+"%</span>");
			sb.append("\t<div class=\"progressbar\">");
			sb.append("\t\t<div class=\"progress\" style=\"width: "+p2+"%\"></div>");
			sb.append("\t</div>");
			sb.append("\t<p>"+escapeHtml(mNewsDetail.getVoteList().get(1).getContent())+"</p>");
			sb.append("</div>");		
			sb.append("<div class=\"vote-tip\">已有"+vote_count+"人参与投票</div>");
			
		} else {
			sb.append("<div class=\"container-buttons\">");
			// Each link passes the option's id and its position (1 or 2) to the page's publishVote
			// function.
			sb.append("<a href=\"javascript:publishVote(this,"+mNewsDetail.getVoteList().get(0).getId()+",1)\">"+escapeHtml(mNewsDetail.getVoteList().get(0).getContent())+"</a>\u3000<a href=\"javascript:publishVote(this,"+mNewsDetail.getVoteList().get(1).getId()+",2)\">"+escapeHtml(mNewsDetail.getVoteList().get(1).getContent())+"</a>");
			sb.append("</div>");
		}
		
		return sb.toString();
	}


	 @JavascriptInterface
	 public void newsVotePublish(int feedbackId,int status){
		 /* 1:支持结果  2：反对结果*/
			VoteDao voteDao = new VoteDao(mContext);
			
			// The choice is stored locally before the request and both Volley listeners are empty,
			// so getNewsVote shows results on the next render whatever the server answers.
			voteDao.addThreadVote(mNewsDetail.getNewsId(), status);
			
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			
			NewsApi.newsPublicVote(mNewsDetail.getNewsId(), feedbackId, responseListener, errorListener);
	 }
	
	/**
	 * 顶和不喜欢数取得
	 */
	@JavascriptInterface
	public String getVotes() {

		StringBuilder sb = new StringBuilder();
		// In state 1 only the ding link keeps its handler, and in the bury state only the bury
		// link does, so once a choice is made the other choice can't be clicked.
		int value = db.getNewsVote(mNewsDetail.getNewsId());

		if (value == 0) {
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
							+ mNewsDetail.getDingNum()
							+ "')\" class=\"up\">上头条 "
							+ mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else if (value == 1) {// 上头条
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
							+ mNewsDetail.getDingNum()
							+ "')\" class=\"up up-selected\">上头条 "
							+ mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down\" >不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else {// 不喜欢
			sb.append("<a href=\"javascript:void(0)\" class=\"up\">上头条 "
							+ mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down down-selected\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		}
		sb.append("<p>提示：支持你喜欢的文章，帮它上头条！</p>");
		return sb.toString();
	}

	@JavascriptInterface
	public void NewsCollect() {
		// Posted so the host's CollectNews runs on the handler's thread rather than the bridge
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				newsCollectListener.CollectNews();
			}
		});
	}

	@JavascriptInterface
	public void getShare(final int sharetype) {
		// UmengListener receives a new map of the article's type, source and platform fields for
		// every share request.
		listener = new UmengListener();
		map = new HashMap<>();
		map.put("contenttype",
				String.valueOf(mNewsDetail.getContentType()));
		map.put("FromId",
				String.valueOf(mNewsDetail.getFromId()));
		map.put("FromName",
				String.valueOf(mNewsDetail.getFromName()));
		map.put("PlatformId", ""+mNewsDetail.getPlatformId());
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.sharingListener(mContext, map);
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {
			public void run() {
				// The dialog is built inside the runnable because it needs the UI thread.
				// sharetype 1 to 3 share straight to one platform and 4 opens the full dialog; any
				// other value builds the dialog and does nothing with it.
				DialogShare share = new DialogShare(mContext, mNewsDetail, mWebView);

				switch (sharetype) {
				case 1:// 微信
					share.setShareContent_Weixin();
					share.postShare(SHARE_MEDIA.WEIXIN);
					break;
				case 2:// 微信朋友圈
					share.setShareContent_WxPy();
					share.postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case 3:// qq空间
					share.setShareContent_Qzone();
					share.postShare(SHARE_MEDIA.QZONE);
					break;
				case 4:// 更多
					share.show();
					break;
				}
			}
		});
	}

	/**
	 * 相关阅读
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getRelation() {

		StringBuilder sb = new StringBuilder();
		StringBuilder sbtag = new StringBuilder();
		StringBuilder sbrel = new StringBuilder();
		// The heading is always emitted, even when no relation produces any item. Of the relation
		// types, only 2 produces output, and the list must be non-null.
		sb.append("<h2 class=\"title\">相关阅读</h2>");

		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		for (RelevantList relation : relations) {
			if (relation.getType() == 1) {
			} else if (relation.getType() == 2) {
				
				// The first entry of the shared ad list, if it is a NativeResponse, is placed
				// before the related items as a large-image ad, and its impression is recorded.
				if(NewsApplication.getInstance().refershContentBDAd.size() > 0 && 
						NewsApplication.getInstance().refershContentBDAd.get(0) instanceof NativeResponse){
					final NativeResponse bdAD = (NativeResponse)NewsApplication.getInstance().refershContentBDAd.get(0);
					sbrel.append("<section>");
					sbrel.append("<a href=\"javascript:tobdAD()\"><h2>"
							+ escapeHtml(bdAD.getTitle()) + "</h2>");
					sbrel.append("<div class=\"list-img-holder-large\">" + "\t<img src=\""
							+ escapeHtml(bdAD.getImageUrl()) + "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div> <br style=\"clear: both; line-height: 0\" /></a>");
					sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5 ad\">广告</span><span class=\"box-mr5\">百度</span>"+(bdAD.isDownloadApp() ? "下载" : "查看")+"<span class=\"fr\">刚刚</span></div>");
					sbrel.append("</section>");
					
					updateView(bdAD);
				}
				// After every interval-th related item, the ad at pos = (i+1)/interval - 1 is
				// inserted. With interval 3, that is item index 2 with pos 0 and index 5 with pos
				// 1. The interval must be positive, because 0 makes the modulo throw
				// ArithmeticException.
				int interval = OnLineConfigs.getInstance(mContext).getContentIntervalNum() ;
				for (int i = 0; i < relation.getDataList().size(); i++) {
					sbrel.append("<section>");
					RelevantBean relevan = relation.getDataList().get(i);
					// The picture count picks the layout: none gives a title only, three or more
					// show the first three images, and one or two show only the first image. The
					// index i in toRelative(i) is the item's position in this data list.
					if (relevan.getPicList().size() <= 0) {
						sbrel.append("<a href=\"javascript:toRelative("+i+")\"><h2>"+escapeHtml(relevan.getName())+"</h2><br style=\"clear:both;line-height:0\"/></a>");
					} else if (relevan.getPicList().size() >= 3) {
						// 3 多图
						sbrel.append("<a href=\"javascript:toRelative("+i+")\"><h2>"+escapeHtml(relevan.getName())+"</h2><div class=\"images-list-box\">");
						sbrel.append("<ul>");
						for (int j = 0; j < 3; j++) {
							sbrel.append("<li><div class=\"image_container\"> <img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""+escapeHtml(relevan.getPicList().get(j))+"\"> </div></li>");
						}
						sbrel.append("</ul>");
						sbrel.append("</div> <br style=\"clear: both; line-height: 0\" /></a>");
					} else if (relevan.getPicList().size() <= 2) {
						// 单图新闻
						sbrel.append("<a href=\"javascript:toRelative("+i+")\"><div class=\"single-img-box\"><img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""
								+escapeHtml(relevan.getPicList().get(0))+ "\" /></div><h2>"+escapeHtml(relevan.getName())+"</h2> <br style=\"clear: both; line-height: 0\" /></a>");
					}
					sbrel.append("</section>");
					
					// Also skipped when (i+1) equals the ad list size. For example, with interval
					// 1 and two ads, the slot after the second item (i=1) gets no ad. pos must
					// also be below the ad list size.
					if((i+1) % interval == 0 && (i+1) != NewsApplication.getInstance().refershContentJDAd.size()){
						int pos = (i+1)/interval - 1;
						if(NewsApplication.getInstance().refershContentJDAd.size()> pos){
							if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof NativeResponse){
								final NativeResponse jdAD = (NativeResponse)NewsApplication.getInstance().refershContentJDAd.get(pos);
								
								sbrel.append("<section>");
								// pos is written into the link so the click can reach the same
								// list entry through openJDAD(pos).
								sbrel.append("<a href=\"javascript:tojdAD("+pos+")\"><div class=\"single-img-box\"><img src=\""+escapeHtml(jdAD.getImageUrl())+"\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div><h2>"
										+ escapeHtml(jdAD.getTitle()) + "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
								sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5 ad\">广告</span><span class=\"box-mr5\">百度</span>查看<span class=\"fr\">刚刚</span></div>");
								sbrel.append("</section>");
								
								updateView(jdAD);
							}else if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof GalladorADBean){
								GalladorADBean galladorAD = (GalladorADBean)NewsApplication.getInstance().refershContentJDAd.get(pos);
								
								sbrel.append("<section>");
								// Uses the ad's first image, so Images must not be empty.
								sbrel.append("<a href=\"javascript:toGalladorSmallAD("+pos+")\"><div class=\"single-img-box\"><img src=\""+escapeHtml(galladorAD.Images.get(0))+"\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div><h2>"
										+ escapeHtml(galladorAD.Title) + "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
								sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5 ad\">广告</span><span class=\"box-mr5\">铁血</span>查看<span class=\"fr\">刚刚</span></div>");
								sbrel.append("</section>");
							}
						}
					}
				}
				
				if(relation.getDataList().size() < 0 && NewsApplication.getInstance().refershContentJDAd.size() > 0){
					if(NewsApplication.getInstance().refershContentJDAd.get(0) instanceof NativeResponse){
						final NativeResponse jdAD = (NativeResponse)NewsApplication.getInstance().refershContentJDAd.get(NewsApplication.getInstance().refershContentJDAd.size()-1);
						
						sbrel.append("<section>");
						sbrel.append("<a href=\"javascript:tojdAD(0)\"><div class=\"single-img-box\"><img src=\""+escapeHtml(jdAD.getImageUrl())+"\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div><h2>"
								+ escapeHtml(jdAD.getTitle()) + "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
						sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5 ad\">广告</span><span class=\"box-mr5\">百度</span>查看<span class=\"fr\">刚刚</span></div>");
						sbrel.append("</section>");
						
						updateView(jdAD);
					}else if(NewsApplication.getInstance().refershContentJDAd.get(0) instanceof GalladorADBean){
						GalladorADBean galladorAD = (GalladorADBean)NewsApplication.getInstance().refershContentJDAd.get(0);
						
						sbrel.append("<section>");
						sbrel.append("<a href=\"javascript:toGalladorSmallAD(0)\"><div class=\"single-img-box\"><img src=\""+escapeHtml(galladorAD.Images.get(0))+"\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div><h2>"
								+ escapeHtml(galladorAD.Title) + "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
						sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5 ad\">广告</span><span class=\"box-mr5\">铁血</span>查看<span class=\"fr\">刚刚</span></div>");
						sbrel.append("</section>");
					}
				}
			} else if (relation.getType() == 3) {
			}
		}

		sb.append(sbrel.toString());
		sb.append(sbtag.toString());
		return sb.toString();
	}
	
	public void updateView(NativeResponse nativeResponse) {
		try{
			// Any exception from recording the impression is swallowed, so HTML building
			// continues.
			nativeResponse.recordImpression(mADRelative);
		}catch(Exception e){}
	}
	
	@JavascriptInterface
	public void openBDAD() {
		try{
			// An empty list or a non-NativeResponse entry throws, and the catch makes the tap do
			// nothing.
			final NativeResponse bdAD = (NativeResponse) NewsApplication.getInstance().refershContentBDAd.get(0);
			mHandler.post(new Runnable() {
				public void run() {
					downLoadAD(bdAD, mADRelative);
				}
			});
		}catch(Exception e){}
	}
	
	@JavascriptInterface
	public void openQQAD() {
		
	}
	
	@JavascriptInterface
	public void openGalladorAD() {
		try{
			// Reads a different shared list from openBDAD and takes its first entry; a failed cast
			// or empty list is ignored.
			final GalladorADBean ad = (GalladorADBean)NewsApplication.getInstance().refershListGalladorContentBigAd.get(0);
			mHandler.post(new Runnable() {
				public void run() {
					downLoadAD(ad, mADRelative);
				}
			});
		}catch(Exception e){}
	}
	
	@JavascriptInterface
	public void openGalladorSmallAD(int pos) {
		try{
			// The instanceof check keeps a NativeResponse at this position from being opened as
			// this ad type; an out-of-range pos throws and is swallowed.
			if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof GalladorADBean){
				final GalladorADBean ad = (GalladorADBean) NewsApplication.getInstance().refershContentJDAd.get(pos);
				mHandler.post(new Runnable() {
					public void run() {
						downLoadAD(ad, mADRelative);
					}
				});
			}
		}catch(Exception e){}
	}
	
	@JavascriptInterface
	public void openJDAD(int pos) {
		try{
			if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof NativeResponse){
				final NativeResponse bdAD = (NativeResponse) NewsApplication.getInstance().refershContentJDAd.get(pos);
				mHandler.post(new Runnable() {
					public void run() {
						downLoadAD(bdAD, mADRelative);
					}
				});
			}
		}catch(Exception e){}
	}

	/**
	 * Branches on NetUtil's status: 0 shows a no-network toast, 1 opens the ad at once, and 2 is
	 * the branch whose dialog warns of a non-WiFi network before an app download. Any other status
	 * does nothing.
	 */
	private void downLoadAD(final Object ad, View adview){
		int netstatus = NetUtil.isNetworkConnectInfo(mContext);
		switch (netstatus) {
		case 0:
			Toast.makeText(mContext, "当前没有可用网络或者网络有问题，请检查网络状态", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			//直接进入详情页
			if(ad instanceof GalladorADBean){
				final GalladorADBean adt = (GalladorADBean)ad;
				mHandler.post(new Runnable() {
					public void run() {
						NewsBean news = new NewsBean();
						news.setSource_url(adt.EventData);
						news.setTitle(adt.Title);
						
						ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);
					}
				});
			}else if(ad instanceof NativeResponse){
				final NativeResponse nrAd = (NativeResponse) ad;
				// handleClick needs a View, so the listener is installed on mADRelative and
				// performClick runs it synchronously. This replaces any earlier listener on that
				// view.
				mADRelative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nrAd.handleClick(v);
					}
				});
				mADRelative.performClick();
			}
			break;
		case 2:
			// Only a NativeResponse that reports an app download gets the confirmation dialog; a
			// GalladorADBean always counts as a non-download.
			boolean isDownload = false;
			if(ad instanceof GalladorADBean){
				isDownload = false;
			}else if(ad instanceof NativeResponse){
				final NativeResponse nrAd = (NativeResponse) ad;
				isDownload = nrAd.isDownloadApp();
			}
			
			if(isDownload){
				final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(mContext);
				builder.withTitle("下载提示")
		        .withContent("当前为非WiFi网络，确认下载吗？")
		        .setButtonNum(2)
		        .withConfirm_text("确定")
		        .withcancel_text("取消")
		        .setConfirmClickListener(new View.OnClickListener() {
		              @Override
		              public void onClick(View view) {
		            	  if(ad instanceof GalladorADBean){
		          				final GalladorADBean adt = (GalladorADBean)ad;
		          				mADRelative.setOnClickListener(new View.OnClickListener() {
		          					public void onClick(View v) {
		          						NewsBean news = new NewsBean();
		          						news.setSource_url(adt.EventData);
		          						news.setTitle(adt.Title);
		          						
		          						ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);
		          					}
		          				});
		          				mADRelative.performClick();
		          			}else if(ad instanceof NativeResponse){
		          				final NativeResponse nrAd = (NativeResponse) ad;
		          				mADRelative.setOnClickListener(new View.OnClickListener() {
		          					public void onClick(View v) {
		          						nrAd.handleClick(v);
		          					}
		          				});
		          				mADRelative.performClick();
		          			}
		            	  	// The dialog is dismissed after the ad is handled, and the cancel
		            	  	// button only dismisses it.
		            	  	builder.dismiss();
		             }
		          }).setCancelClickListener(new View.OnClickListener() {
		              @Override
		              public void onClick(View view) {
		                  builder.dismiss();
		              }
		          }).show();
				
			}else{
				if(ad instanceof GalladorADBean){
					final GalladorADBean adt = (GalladorADBean)ad;
					mADRelative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NewsBean news = new NewsBean();
							news.setSource_url(adt.EventData);
							news.setTitle(adt.Title);
							
							ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);
						}
					});
					mADRelative.performClick();
				}else if(ad instanceof NativeResponse){
					final NativeResponse nrAd = (NativeResponse) ad;
					mADRelative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							nrAd.handleClick(v);
						}
					});
					mADRelative.performClick();
				}
			}
			break;
		}
	}
	
	@JavascriptInterface
	public void jumptoNoticeActivity(int id, String content, String userName) {
		ApiMessageBean apiMessage = new ApiMessageBean();
		// The comment id fills both the top-comment id and the message ID, and the bean travels to
		// NoticeDetailActivity under the "msg" extra.
		apiMessage.setTopCommentId(id);
		apiMessage.setID(id);
		apiMessage.setTargetContent(content);
		apiMessage.setUserName(userName);
		Intent intent = new Intent(mContext, NoticeDetailActivity.class);
		intent.putExtra("msg", apiMessage);
		mContext.startActivity(intent);
	}

	
	/**
	 * 進入评论页
	 */
	@JavascriptInterface
	public void initPopupWindow_Comment(final int id, String content) {
		
		// The stored account JSON decides login state: an empty string or a parse failure counts
		// as logged out and opens the mobile login screen.
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if(StringUtils.isNotEmpty(userStr)){
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e) {
				mUser = null;
				e.printStackTrace();
			}
		}

		if (mUser == null) {
			mHandler.post(new Runnable() {
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
		}else if(mUser.getTokenType().equals("0")){
			mHandler.post(new Runnable() {
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
			
		}else {
			String strName = content;
			try {
				// Decodes the UTF-8 URL encoding that buildComment puts in each comment's
				// toComment link; if decoding fails, the raw text is kept.
				strName = URLDecoder.decode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			final String name = strName;
			mHandler.post(new Runnable() {
				public void run() {
					DialogComment comment = new DialogComment(mContext, mNewsDetail, id, name, mWebView);
					Window window = comment.getWindow();
					// The dialog window is placed at x 0 and y = size[1] from getDeviceWH, which
					// puts its origin at that offset down the screen.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					int[] size = CommonUtil.getDeviceWH(mContext);
					params.x = 0;
					params.y = size[1];
					window.setAttributes(params);
					if (pop_window_comment_view == null) {
						pop_window_comment_view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_window_comment, null);
					}
					comment.setContentView(pop_window_comment_view);
					// With ADJUST_RESIZE the window resizes when the soft keyboard opens, and the
					// layout is full width with a height that wraps its content.
					comment.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					comment.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					listener = new UmengListener();
					map = new HashMap<>();
					map.put("contenttype",
							String.valueOf(mNewsDetail.getContentType()));
					map.put("FromId", String.valueOf(mNewsDetail.getFromId()));
					map.put("FromName", String.valueOf(mNewsDetail.getFromName()));
					map.put("PlatformId", ""+ mNewsDetail.getPlatformId());
					map.put("PlatformName",mNewsDetail.getPlatformName());
					listener.replyCommentListener(mContext, map);
					comment.show();
				}
			});
		}
	}

	/**
	 * 热门评论区域
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getHotReply() {
		StringBuilder sb = new StringBuilder();
		
		List<ReplyBean> mReplys = mNewsDetail.getRepliesItemList();
		// The page's hotisShow is told whether the hot section should be visible. It is posted
		// because loadUrl must run on the UI thread, while the HTML is returned at once.
		if (mReplys != null && mReplys.size() > 0) {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						mWebView.loadUrl("javascript:hotisShow(true)");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			for (int i = 0; i < mReplys.size(); i++) {
				ReplyBean reply = mReplys.get(i);
				// Only the last reply is built without a bottom border, so there is no separator
				// after the final comment.
				if (i == mReplys.size() - 1) {
					sb.append(buildComment(reply, true));
				} else {
					sb.append(buildComment(reply, false));
				}
			}
		}else{
			mHandler.post(new Runnable() {
				public void run() {
					try {
						mWebView.loadUrl("javascript:hotisShow(false)");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return sb.toString();
	}

	private String buildComment(ReplyBean reply, boolean isLast) {
		StringBuilder sb = new StringBuilder();
		
		if(isLast){
			sb.append("<section class=\"box-comment\">");
		}else{
			sb.append("<section class=\"box-comment\" style=\"border-bottom: solid 1px #ebebeb;\">");
		}
		sb.append("<div class=\"info-panel\">");
		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='res/avatar.png'\" src=\""+escapeHtml(reply.getPublisherIcon())+"\" /></div>");
		sb.append("<div class=\"name-panel\">"+escapeHtml(reply.getPublisherName())+"</div>");
		
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		// createTime is in seconds and is formatted as month-day hour:minute in the device's time
		// zone.
		String time = df.format(new Date(reply.getCreateTime() * 1000L));
		
		sb.append("<div class=\"date-panel\">"+time+"</div>");
		
		int status = commentdb.getCommentVote(reply.getId());
		
		sb.append("<div class=\"action-panel\">");
		// An already-dinged comment is rendered selected and without an onclick, so the same page
		// can't send a second ding for it.
		if(status != 0){
			sb.append("<a class=\"ding-btn ding-btn-selected\" >"+reply.getDingCount()+"</a>");
		}else{
			sb.append("<a class=\"ding-btn\" onclick=\"dingComment(this,"+reply.getId()+")\" >"+reply.getDingCount()+"</a>");
		}
		

		
		String strURL = "";
		try {
			// The name and content are joined with a colon and URL-encoded. The result holds only
			// letters, digits, .-*_, + and %XX, so it contains no quotes that could end the
			// attribute string.
			strURL = URLEncoder.encode(reply.getPublisherName()+":"+reply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("<a onclick='toComment("+reply.getId()+",\""+strURL+"\")' class=\"comment-btn\">"+reply.getCommentCount()+"</a>");
		sb.append("</div>");
		
		
		
		sb.append("</div>");
		
		// The text is JS-escaped first and HTML-escaped second, because the parser decodes the
		// attribute before the script runs. For example, He said "hi" becomes He said \"hi\", then
		// He said \&quot;hi\&quot;, which decodes back to a valid JS string literal.
		sb.append("<p onclick='toCommentDetail("+reply.getId()+",\""+escapeHtml(escapeJsString(reply.getContent()))+"\",\""+escapeHtml(escapeJsString(reply.getPublisherName()))+"\")'>"+escapeHtml(reply.getContent())+"</p>");
		
		sb.append("</section>");
		
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		// String.valueOf makes a null input encode as the text "null". htmlEncode escapes <, >, &,
		// double and single quotes.
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	private static String escapeJsString(String s) {
		String v = String.valueOf(s);
		StringBuilder b = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\') {
				b.append("\\\\");
			} else if (c == '"') {
				b.append("\\\"");
			} else if (c == '\'') {
				b.append("\\'");
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c == '\r') {
				b.append("\\r");
			} else if (c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	@JavascriptInterface
	public int hasNext() {
		return hasNext;
	}

	/**
	 * 取得头字号大小
	 * 
	 */
	@JavascriptInterface
	public int getTextSize() {
		// Read from preferences on every call, so the page picks up a size change the next time it
		// asks.
		return NewsApplication.getInstance().getPreferenceController()
				.getContentFontSize();
	}

	/**
	 * 按关键字查看搜索结果
	 * 
	 * @param mKeyWord
	 * @param type
	 */
	@JavascriptInterface
	public void toSearchResult(final String mKeyWord,int type) {
		HashMap<String, String> tagMap = new HashMap<>();
		tagMap.put("tag", mKeyWord);
		// Type 2 and type 1 report through different UmengListener methods; any other type reports
		// nothing but still opens the search results.
		if(type==2){
			umengListener.tagClickListener(mContext, tagMap);
		}else if (type==1) {
			umengListener.bottomtagClickListener(mContext, tagMap);
		}
		mHandler.post(new Runnable() {
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(
						mKeyWord);
			}
		});
	}

	/**
	 * 查看图集
	 * 
	 * @param i
	 */
	@JavascriptInterface
	public void toTopic(final int i) {
		mHandler.post(new Runnable() {
			public void run() {
				// The index into the content list is read inside the runnable, so an out-of-range
				// i throws on the handler thread.
				String mURL = mNewsDetail.getContentList()
						.get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL,
						mNewsDetail);
			}
		});
	}

	/**
	 * 查看新闻详细
	 * 
	 * @param i
	 */
	@JavascriptInterface
	public void toLink(int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		// If several relations have type 2, the last one wins. With none, the runnable receives
		// null; i must be a valid index into that relation's data list.
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDataList().get(i);
			}
		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());
			}
		});
	}

	/**
	 * 查看新闻详细
	 * 
	 * @param i
	 */
	@JavascriptInterface
	public void toRelative(int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		// Resolves the same way as toLink: i is the index that getRelation wrote into each
		// toRelative link, looked up in the last type-2 relation.
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDataList().get(i);
			}
		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());
			}
		});
	}

	@JavascriptInterface
	public void appendReply(ArrayList<ReplyBean> replyDetails) {
		// Keeps a reference to the caller's list rather than a copy, then asks the page to run
		// updateReply.
		this.nextReplyList = replyDetails;
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}

	@JavascriptInterface
	public String getNewReply() {
		// Before the first appendReply there is nothing to render, so the page receives an empty
		// fragment.
		if (nextReplyList == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// Renders the whole accumulated list each time, and any non-empty result marks
		// hasZuixinReply for maodian.
		if (nextReplyList != null && nextReplyList.size() > 0) {
			hasZuixinReply = true;
			replyList.getCurrentPage();
			int rl = nextReplyList.size();
			for (int i = 0; i < rl; i++) {
				ReplyBean reply = nextReplyList.get(i);
				if(i==rl-1){
					sb.append(buildComment(reply, true));
				}else{
					sb.append(buildComment(reply, false));
				}
			}
		}

		// Both branches ask the page to re-check its More button; a value of 2 is kept, and
		// anything else is set to 1.
		if (hasNext == 2) {
			hasNext = 2;
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		} else {
			hasNext = 1;
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}

		return sb.toString();
	}

	@JavascriptInterface
	public void maodian() {
		// Each call checks one flag and then flips isZuixin. The first call uses hasRemenReply and
		// the next uses hasZuixinReply; a true flag scrolls to 'new_comment', and a false one to
		// 'relation'.
		if (isZuixin) {
			if (hasZuixinReply) {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = false;
		} else {
			if (hasRemenReply) {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = true;
		}
	}

	/**
	 * 顶
	 * @param id
	 */
	@JavascriptInterface
	public void dingOp(int id) {
		// The local ding is stored before the request, and both Volley listeners are empty, so the
		// selected state stays even if the server call fails.
		commentdb.addCommentVote(id, 1);
		listener = new UmengListener();
		map = new HashMap<>();
		map.put("contenttype",
				String.valueOf(mNewsDetail.getContentType()));
		map.put("FromId",
				String.valueOf(mNewsDetail.getFromId()));
		map.put("FromName",
				String.valueOf(mNewsDetail.getFromName()));
		map.put("PlatformId", ""+mNewsDetail.getPlatformId());
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.dingDetailListener(mContext, map);
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		UserApi.UserCommentOpt(id, responseListener, errorListener);
	}
	

	/**
	 * 喜欢不喜欢
	 * @param value
	 */
	@JavascriptInterface
	public void dingthreadOp(int value) {
		// Stored as given; getVotes reads 1 as ding and any other non-zero value as bury.
		db.addNewsVote(mNewsDetail.getNewsId(), value);
		
		Log.i("guide", NewsApplication.getInstance().getPreferenceController().isFirstDing()+"");
		// The share guide runs once, on the first ding, directly on the bridge thread; clearing
		// the preference afterwards stops it from running again.
		if(NewsApplication.getInstance().getPreferenceController().isFirstDing()){
			shareGuideListener.shareGuide();
			NewsApplication.getInstance().getPreferenceController().setFirstDing(false);
		}
		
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
		
		UserApi.UserOpt(mNewsDetail.getNewsId(), value, listener, errorListener);
	}

	@JavascriptInterface
	public void checkandopcomment() {
		final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {
			public void run() {
				// Content height is scaled to screen pixels and compared with the bottom of the
				// visible area. For example, 2000 × 1.5 = 3000 against 1200 + 1770 = 2970 leaves
				// 30, which is within 40, so the next reply page loads.
				float webcontent = mWebViewLocal.getContentHeight()
						* mWebViewLocal.getScale();// webview内容的高度
				float webnow = mWebViewLocal.getHeight()
						+ mWebViewLocal.getScrollY();// 当前已显示到的高度
				if (webcontent - webnow <= 40) {
					// 接近底部时加载评论
					getData_Reply();
				}
			}
		});
	}

	/**
	 * 回复操作
	 * 
	 * @param id
	 */
	@JavascriptInterface
	public void replyOp(String id) {
		Integer.parseInt(id);
	}

	/**
	 * URL of the most recently started download; each call to download overwrites it.
	 */
	String downloadURL;

	/**
	 * 下载图片 handler调用setAddImgShowAndImgContent到页面
	 * 
	 * @param endNum
	 * @param startNum
	 */
	@JavascriptInterface
	public void requestImgLoading(int startNum, int endNum) {
		// The range is inclusive, so 2 to 4 tries three images. Each image loads only on WiFi or
		// when picMode is on.
		for (int i = startNum; i <= endNum; i++) {
			if (NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode) {
				download(i);
			}
		}
	}

	/**
	 * 手动加载图片 handler调用setAddImgShowAndImgContent到页面
	 */
	@JavascriptInterface
	public void reloadImg(int mNumPic) {
		// Loads without the WiFi or picMode check, for an image the user asked for explicitly.
		download(mNumPic);
	}

	private void download(final int mPosition) {
		ImgAndTxtBean img = mNewsDetail.getContentList().get(
				mPosition);
		downloadURL = img.getImg();
		// A null or empty image URL ends the call without a request; an index outside the content
		// list throws on the get above.
		if (img.getImg() == null || img.getImg().equals("")) {
			return;
		}
		imageLoader.loadImage(downloadURL, null, displayImageOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						final File localFile = DiskCacheUtils.findInCache(
								imageUri, ImageLoader.getInstance()
										.getDiskCache());
						if (localFile != null) {
							// Multiplying before dividing keeps integer precision. With imgWidth
							// 1070 and an 800×600 bitmap, the height is 1070 × 600 / 800 = 802,
							// truncated from 802.5.
							final int realHeight = imgWidth * loadedImage.getHeight()
									/ loadedImage.getWidth();

							mHandler.post(new Runnable() {
								public void run() {
									mWebView.loadUrl("javascript:setAddImgShowAndImgContent('"
											+ mPosition
											+ "','file:///"
											+ localFile.getPath()
											+ "','"
											+ imgWidth
											+ "','"
											+ realHeight
											+ "','10','10','1')");
								}
							});
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.e("imageLoader______", "onLoadingCancelled");
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	/**
	 * 评论回复列表的分页获取
	 */
	@JavascriptInterface
	public void getData_Reply() {
		// Fetches only when no request is in flight, the news has comments, and either nothing is
		// loaded yet or hasNext is not 2. Any other case, including a fetch already running, sets
		// hasNext to 2 and re-checks the More button.
		if (!isLoadingReply
				&& mNewsDetail.getCommentNum() > 0
				&& (replyList.getCurrentPage() <= 0 || hasNext != 2)) {
			isLoadingReply = true;
			int newsID = mNewsDetail.getNewsId();
			final int pageIndex = replyList.getCurrentPage() + 1;

			// The page counter is advanced before the request and rolled back by the error
			// listener. For example, from page 0 the request asks for page 1 and the counter
			// becomes 1, returning to 0 on a network error.
			replyList.setCurrPage(replyList.getCurrentPage() + 1);

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only an "ok" value of "true" counts as success. An empty page sets hasNext
					// to 2 and re-sends the current list; page 1 replaces the list through clone,
					// and later pages append.
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						try {
							ReplyList tempReplyList = NewsApi.getNewsReplyList(response);
							if (tempReplyList.getDataList().size() <= 0) {
								hasNext = 2;
								appendReply(replyList.getDataList());
								isLoadingReply = false;
								return;
							}
							if (pageIndex <= 1) {
								replyList.clone(tempReplyList);
							} else {
								replyList.append(tempReplyList);
							}
							appendReply(replyList.getDataList());
							isLoadingReply = false;
						} catch (Exception e) {
							e.printStackTrace();
							isLoadingReply = false;
						}

						// Runs after a successful append and after a caught parse exception, but
						// not after the early return for an empty page.
						mHandler.post(new Runnable() {
							public void run() {
								mWebView.loadUrl("javascript:checkMoreButton()");
							}
						});
					} else {
						isLoadingReply = false;
						mHandler.post(new Runnable() {
							public void run() {
								mWebView.loadUrl("javascript:checkMoreButton()");
							}
						});
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error clears the in-flight flag and restores the page number, so
					// the next trigger retries the same page; the More button is not re-checked
					// here.
					isLoadingReply = false;
					replyList.setCurrPage(pageIndex - 1);
				}
			};

			NewsApi.getNewsReplyList(newsID, pageIndex, listener, errorListener);

		} else {
			hasNext = 2;
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}
	}

	public void setShareGuideListener(ShareGuideListener shareGuideListener) {
		this.shareGuideListener = shareGuideListener;
	}

	public void setNewsCollectListener(NewsCollectListener newsCollectListener) {
		this.newsCollectListener = newsCollectListener;
	}

	/**
	 * Implemented by the host; dingthreadOp calls it on the bridge thread the first time the user
	 * dings.
	 */
	public interface ShareGuideListener {
		public void shareGuide();
	}

	/**
	 * Implemented by the host; NewsCollect calls it through mHandler.
	 */
	public interface NewsCollectListener {
		public void CollectNews();
	}

}
