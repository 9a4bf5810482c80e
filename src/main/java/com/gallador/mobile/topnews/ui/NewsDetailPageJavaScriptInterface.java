/*
 * Connects a news detail WebView to native code. The page's JavaScript calls the
 * @JavascriptInterface methods to pull HTML fragments built from one NewsDetailBean: header, body,
 * vote buttons, related items with ads mixed in, and comments. It also calls them to start native
 * actions such as sharing, voting, commenting, opening ads and loading images. UI work such as
 * dialogs, navigation and WebView calls is posted as Runnables to mHandler, and results go back to
 * the page through mWebView.loadUrl("javascript:..."). Comment paging is shared state:
 * getData_Reply advances replyList and hasNext, appendReply stores the loaded list and pokes the
 * page, and getNewReply renders it. Ads are read by index from lists held in NewsApplication, both
 * when getRelation builds links and when an open* method handles a click, so those indices must
 * still match the lists.
 */
package com.gallador.mobile.topnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.qq.e.ads.nativ.NativeADDataRef;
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

/**
 * js调用的方法
 */
public class NewsDetailPageJavaScriptInterface implements Serializable {
	private static final long serialVersionUID = 8822035600942552458L;
	Activity mContext = null;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	/**
	 * Target view for ad impressions and for the synthetic clicks made in downLoadAD. Its click
	 * listener is replaced every time an ad is opened, so it only carries the most recently opened
	 * ad.
	 */
	RelativeLayout mADRelative;
	RelativeLayout mJDRelative;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions;
	/**
	 * Starts at 480, but the constructor replaces it with the display width minus 10. download
	 * scales every loaded image's height to this width.
	 */
	protected int imgWidth = 480;
	/**
	 * Written by JavaScript through getArticleHeight and read natively through height(). It stays
	 * 0 until the page reports a value.
	 */
	private float ArticleHeight = 0;
	/**
	 * Overwritten at the start of each download call, so it holds the URL of the most recent image
	 * request, not of any particular position.
	 */
	String downloadURL;
	private UMSocialService mController;

	private UmengListener umengListener = new UmengListener();

	FrameLayout pop_window_share_view = null;
	/**
	 * Inflated on the first comment dialog and then kept, so later dialogs from
	 * initPopupWindow_Comment reuse the same view instance.
	 */
	FrameLayout pop_window_comment_view = null;

	/**
	 * Both callbacks come from the setters at the end of the class. NewsCollect and dingthreadOp
	 * call them without a null check, so they must be set before the page can trigger those
	 * methods.
	 */
	NewsCollectListener newsCollectListener;
	ShareGuideListener shareGuideListener;

	JSONObject eventObject;
	/**
	 * Reply paging flag: 2 means no further page should be requested. getData_Reply sets 2 when a
	 * page comes back empty or a request is refused, and getNewReply turns any other value into 1.
	 */
	int hasNext = 1;
	
	/**
	 * Local record of the user's votes on the article (db) and on individual comments (commentdb).
	 * getVotes and buildComment read them to decide which buttons are shown as already selected.
	 */
	NewsVoteDao db;
	NewsCommentVoteDao commentdb;
	/**
	 * Created as a field initializer, so it is bound to the Looper of the thread that constructs
	 * this object. JavaScript bridge calls arrive on a WebView background thread, and posting here
	 * moves the work back to that Looper, which is the main thread when the Activity builds this
	 * object.
	 */
	Handler mHandler = new Handler();

	public NewsDetailPageJavaScriptInterface(Activity context, WebView detail, NewsDetailBean mNewsDetail,
			RelativeLayout adRes, RelativeLayout mJDRes) {
		this.mContext = context;
		this.mWebView = detail;
		this.mNewsDetail = mNewsDetail;
		this.mADRelative = adRes;
		this.mJDRelative = mJDRes;
		// Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel) and left
		// unscaled. download relies on the disk cache to hand the page a local file path.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE)
				.resetViewBeforeLoading(false).considerExifParams(false).build();
		// For example, a display 1080 pixels wide gives imgWidth 1070.
		imgWidth = context.getWindowManager().getDefaultDisplay().getWidth() - 10;
		
		// getData_Reply treats a current page of 0 or less on this list as "nothing loaded yet",
		// and replaces rather than appends when pageIndex is 1.
		replyList = new ReplyList();
		db = new NewsVoteDao(
				mContext);
		commentdb = new NewsCommentVoteDao(
				mContext);
	}
	
	
	/**
	 * Returns an HTML snippet: the source icon as an image 36px high, followed by a link with the
	 * source name whose href is the placeholder '#'.
	 */
	@JavascriptInterface
	public String getTitlePre(){
		String sourceIcon = "<img style='height: 36px;' src='"
				+ mNewsDetail.getSourcePicUrl() + "' />";

		String sourceLink = "<a class='content_from' href='#' >" + mNewsDetail.getSource()
				+ "</a>";
		
		return sourceIcon + sourceLink;
	}

	@JavascriptInterface
	public String getTitle() {
		return mNewsDetail.getTitle();
	}

	/**
	 * Picks the shown origin by source type: the from-name for News, the publisher name for
	 * Thread, and an empty string for any other type. The prefix text and link markup are returned
	 * in every case.
	 */
	@JavascriptInterface
	public String getSource() {
		String source = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News){
			source = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			source = mNewsDetail.getPublisherName();
		}
		return "<a class=\"content-from\" href=\"#\">转自 "
				+ source + "</a>";
	}

	/**
	 * The formatter uses the device's default time zone and locale, so the same publish time can
	 * print differently on different devices.
	 */
	@JavascriptInterface
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// getPublishTime is in seconds. Multiplying by the long literal 1000L forces long
		// arithmetic, so a value such as 1500000000 becomes 1500000000000 ms without int overflow.
		String time = sdf.format(new Date(mNewsDetail.getPublishTime() * 1000L));
		String source = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News){
			source = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			source = mNewsDetail.getPublisherName();
		}
		return source + "<time >"
				+ time
				+ "</time>";
	}

	/**
	 * Appends one tag box per type-1 related list after the article's original HTML. getRelation
	 * skips type-1 lists, so tags appear only here.
	 */
	@JavascriptInterface
	public String getBody() {
		StringBuilder sb = new StringBuilder();
		sb.append(mNewsDetail.getOriginalContent());
        List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		for (RelevantList relevantList: relations) {
			if (relevantList.getType() == 1) {
	            sb.append("<div class=\"box-tags\">");                          
	            // A type-1 list with no entries still emits an empty tag box. Entries whose name
	            // is the empty string produce no link.
	            if (relevantList.getDataList().size() > 0) {
	            	for(int i = 0; i < relevantList.getDataList().size(); i++){
	            		if(!relevantList.getDataList().get(i).getName().equals("")){
		            		// The name sits inside a JS string inside an HTML attribute, so it is
		            		// JS-escaped first and HTML-encoded second. The browser undoes the
		            		// HTML encoding before the JS is parsed, which reverses the order of
		            		// the steps. The visible link text only needs HTML encoding.
		            		sb.append("<a href='javascript:toSearch(\"" + escapeHtml(escapeJsString(relevantList.getDataList().get(i).getName())) + "\")'>" + escapeHtml(relevantList.getDataList().get(i).getName()) + "</a>");
	            		}
	            	}
            	}
            	sb.append("</div>");
	        }
		}
		return sb.toString();
	}

	/**
	 * Called by the page to report the article's rendered height; the value is kept for height().
	 */
	@JavascriptInterface
	public void getArticleHeight(float articleHeight) {
		this.ArticleHeight = articleHeight;
	}

	public float height() {
		return ArticleHeight;
	}

	/**
	 * Builds the up/down vote buttons from the locally stored vote: 0 means none, 1 means up,
	 * anything else means down. It always ends with the fixed hint paragraph.
	 */
	@JavascriptInterface
	public String getVotes() {
		StringBuilder sb = new StringBuilder();
		int type = db.getNewsVote(mNewsDetail.getNewsId());
		// No vote yet: both buttons carry click handlers (dingthread gets the current count), so
		// either vote can be cast.
		if (type == 0) {
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
					+ mNewsDetail.getDingNum() + "')\" "
					+ "class=\"up\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else if (type == 1) {
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"+ mNewsDetail.getDingNum() + "')\" "
					+ "class=\"up up-selected\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down\" >不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else {
			sb.append("<a href=\"javascript:void(0)\" class=\"up\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down down-selected\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		}
		sb.append("<p>提示：支持你喜欢的文章，帮它上头条！</p>");
		return sb.toString();
	}

	/**
	 * Runs the collect callback on mHandler's thread. newsCollectListener must already be set.
	 */
	@JavascriptInterface
	public void NewsCollect() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				newsCollectListener.CollectNews();
			}
		});
	}

	/**
	 * Records a share analytics event with the article's content type, from and platform fields,
	 * then opens the share flow on mHandler's thread. Type 1, 2 and 3 post straight to one
	 * platform each; type 4 shows the share dialog; any other type builds the dialog but does
	 * nothing with it.
	 */
	@JavascriptInterface
	public void getShare(final int type) {
		// listener and map are shared fields that are rebuilt here, in the comment dialog and in
		// dingOp. Each use starts from a fresh map.
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType() + "");
		map.put("FromId", mNewsDetail.getFromId() + "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.sharingListener(mContext, map);
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				DialogShare share = new DialogShare(mContext, mNewsDetail ,mWebView);
				switch (type) {
				case 1:
					share.setShareContent_Weixin();
					share.postShare(SHARE_MEDIA.WEIXIN);
					break;
				case 2:
					share.setShareContent_WxPy();
					share.postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case 3:
					share.setShareContent_Qzone();
					share.postShare(SHARE_MEDIA.QZONE);
					break;
				case 4:
					share.show();
					break;
				default:
					break;
				}
			}
		});

	}

		

	/**
	 * Renders the related-reading section from type-2 lists: a big ad first, then each related
	 * item, with a small ad after every interval items. Type-1 and type-3 lists add nothing here,
	 * and the heading is emitted even when no type-2 list exists.
	 */
	@JavascriptInterface
	public String getRelation() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbtag = new StringBuilder();
		StringBuilder sbrel = new StringBuilder();
		sb.append("<h2 class=\"title\">相关阅读</h2>");
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		for (RelevantList relevantList: relations) {
			if (relevantList.getType() == 1) {
				
            
			} else if (relevantList.getType() == 2) {
				// The big ad comes from the GalladorADBean list when the online config enables it
				// and that list is non-empty. Otherwise it is the first entry of
				// refershContentBDAd, if that entry is a NativeResponse or NativeADDataRef. Any
				// other entry type produces no big ad.
				if (OnLineConfigs.getInstance(mContext).getGalladorContentBigAD() && NewsApplication.getInstance().refershListGalladorContentBigAd.size() > 0) {
					GalladorADBean galladorAD = (GalladorADBean) NewsApplication.getInstance().refershListGalladorContentBigAd.get(0);
					sbrel.append("<section>");
					sbrel.append("<a href=\"javascript:toGalladorAD()\">"
							+ "<h2>" + escapeHtml(galladorAD.Title) + "</h2>");
					sbrel.append("<div class=\"list-img-holder-large\">"
							+ "\t<img src=\""
							+ escapeHtml(galladorAD.Images.get(0))
							+ "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div> <br style=\"clear: both; line-height: 0\" /></a>");
					String downloadtype = "";
					// EventType 2 selects the download label, and any other value selects the view
					// label. The SDK ads make the same choice from isDownloadApp or isAPP.
					if (galladorAD.EventType == 2) {
						downloadtype = "下载";
					} else {
						downloadtype = "查看";
					}
					sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">铁血</span>"
							+ downloadtype + "<span class=\"fr\">刚刚</span></div>");
					sbrel.append("</section>");
				} else {
					if(NewsApplication.getInstance().refershContentBDAd.size() > 0){
						if(NewsApplication.getInstance().refershContentBDAd.get(0) instanceof NativeResponse){
							NativeResponse bdAD = (NativeResponse) NewsApplication.getInstance().refershContentBDAd.get(0);
							sbrel.append("<section>");
							sbrel.append("<a href=\"javascript:tobdAD()\">"
									+ "<h2>" + escapeHtml(bdAD.getTitle()) + "</h2>");
							sbrel.append("<div class=\"list-img-holder-large\">"
									+ "\t<img src=\""
									+ escapeHtml(bdAD.getImageUrl())
									+ "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div> <br style=\"clear: both; line-height: 0\" /></a>");
							String downloadtype = "";
							if (bdAD.isDownloadApp()) {
								downloadtype = "下载";
							} else {
								downloadtype = "查看";
							}
							sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">百度</span>"
									+ downloadtype + "<span class=\"fr\">刚刚</span></div>");
							sbrel.append("</section>");
							// The impression is recorded as soon as the HTML is built, not when
							// the section scrolls into view.
							updateView(bdAD);
						}else if(NewsApplication.getInstance().refershContentBDAd.get(0) instanceof NativeADDataRef){
							NativeADDataRef qqAD = (NativeADDataRef)  NewsApplication.getInstance().refershContentBDAd.get(0);
							sbrel.append("<section>");
							sbrel.append("<a href=\"javascript:toqqAD()\">"
									+ "<h2>" + escapeHtml(qqAD.getTitle()) + "</h2>");
							sbrel.append("<div class=\"list-img-holder-large\">"
									+ "\t<img src=\""
									+ escapeHtml(qqAD.getImgUrl())
									+ "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div> <br style=\"clear: both; line-height: 0\" /></a>");
							String downloadtype = "";
							if (qqAD.isAPP()) {
								downloadtype = "下载";
							} else {
								downloadtype = "查看";
							}
							sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">广点通</span>"
									+ downloadtype + "<span class=\"fr\">刚刚</span></div>");
							sbrel.append("</section>");
							// Exposure reporting failures are swallowed so that they cannot stop
							// the HTML from being returned.
							try {
								qqAD.onExposured(mADRelative);
							} catch (Exception e) {}
						}
					}
				}
				
				// The interval must be positive: a configured 0 would make the modulo below throw
				// ArithmeticException.
				int interval = OnLineConfigs.getInstance(mContext).getContentIntervalNum();

				// The index i written into toRelative(i) is the item's position in this data list.
				// toRelative and toLink later use it to look the item up again.
				for (int i = 0; i < relevantList.getDataList().size(); i++){
					sbrel.append("<section>");
					RelevantBean relevan = relevantList.getDataList().get(i);
					// Layout by picture count: none gives a title-only row, three or more shows
					// the title and the first three images, and one or two shows the first image
					// beside the title.
					if (relevan.getPicList().size() <= 0) {
						sbrel.append("<a href=\"javascript:toRelative(" + i + ")\">"
								+ "<h2>" + escapeHtml(relevan.getName()) + "</h2>" + "<br style=\"clear:both;line-height:0\"/></a>");
					} else if (relevan.getPicList().size() >= 3) {
						sbrel.append("<a href=\"javascript:toRelative(" + i + ")\">" +  "<h2>" + escapeHtml(relevan.getName()) +"</h2>");
						sbrel.append("<div class=\"images-list-box\">");
						sbrel.append("<ul>");
						for(int j = 0; j < 3; j++){
							sbrel.append("<li><div class=\"image_container\"> <img "
									+ "onerror=\"this.src='Content/Images/loadpic.png'\" src=\"" + escapeHtml(relevan.getPicList().get(j)) + "\"> </div></li>");
						}
						sbrel.append("</ul>");
						sbrel.append("</div> <br style=\"clear: both; line-height: 0\" /></a>");
					} else if (relevan.getPicList().size() <= 2) {
						sbrel.append("<a href=\"javascript:toRelative(" + i + ")\">" +
								"<div class=\"single-img-box\">" +
									"<img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""  + escapeHtml(relevan.getPicList().get(0)) + "\" /></div>" +
								"<h2>" + escapeHtml(relevan.getName()) +"</h2>" +
								" <br style=\"clear: both; line-height: 0\" /></a>");
					}
					sbrel.append("</section>");
					
					// A small ad goes after every interval-th item, taken from position pos =
					// (i+1)/interval - 1. With interval 4, the 4th item (i=3) is followed by ad 0
					// and the 8th item (i=7) by ad 1.
					if((i + 1) % interval == 0){
						// The slot is skipped when the item count so far equals the ad list size.
						// For example, with interval 2 and 4 ads, the slot after item 4 stays
						// empty.
						if(i + 1 != NewsApplication.getInstance().refershContentJDAd.size()){
							int pos = ((i + 1) / interval) - 1;
							// Slots past the end of the ad list are left empty. Entries that are
							// neither NativeResponse nor GalladorADBean are also skipped.
							if(NewsApplication.getInstance().refershContentJDAd.size() > pos){
								if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof NativeResponse){
									NativeResponse jdAD = (NativeResponse) NewsApplication.getInstance().refershContentJDAd.get(pos);
									sbrel.append("<section>");
									sbrel.append("<a href=\"javascript:tojdAD(" + pos + ")\">"
											+ "<div class=\"single-img-box\">"
											+ "<img src=\"" + escapeHtml(jdAD.getImageUrl()) + "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div>" 
											+ "<h2>" + escapeHtml(jdAD.getTitle()) + "</h2>" 
											+ " <br style=\"clear: both; line-height: 0\" /></a>");
									sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">百度</span>查看<span class=\"fr\">刚刚</span></div>");
									sbrel.append("</section>");
									// As with the big ad, the impression of a NativeResponse is
									// recorded while building the HTML.
									updateView(jdAD);
								}else if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof GalladorADBean){
									GalladorADBean galladorAD = (GalladorADBean) NewsApplication.getInstance().refershContentJDAd.get(pos);
									sbrel.append("<section>");
									sbrel.append("<a href=\"javascript:toGalladorSmallAD(" + pos + ")\">"
											+ "<div class=\"single-img-box\">"
											+ "<img src=\"" + escapeHtml(galladorAD.Images.get(0)) + "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div>" 
											+ "<h2>" + escapeHtml(galladorAD.Title) + "</h2>" 
											+ " <br style=\"clear: both; line-height: 0\" /></a>");
									sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">铁血</span>查看<span class=\"fr\">刚刚</span></div>");
									sbrel.append("</section>");
								}
							}
						}
					}
				}
				if(relevantList.getDataList().size() < 0){
					if(NewsApplication.getInstance().refershContentJDAd.size() > 0){
						if(NewsApplication.getInstance().refershContentJDAd.get(0) instanceof NativeResponse){
							NativeResponse jdAD = (NativeResponse) NewsApplication.getInstance().refershContentJDAd.get(NewsApplication.getInstance().refershContentJDAd.size() - 1);
							sbrel.append("<section>");
							sbrel.append("<a href=\"javascript:tojdAD(0)\">"
									+ "<div class=\"single-img-box\">"
									+ "<img src=\"" + escapeHtml(jdAD.getImageUrl()) + "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div>" 
									+ "<h2>" + escapeHtml(jdAD.getTitle()) + "</h2>" 
									+ " <br style=\"clear: both; line-height: 0\" /></a>");
							sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">百度</span>查看<span class=\"fr\">刚刚</span></div>");
							sbrel.append("</section>");
							updateView(jdAD);
						}else if(NewsApplication.getInstance().refershContentJDAd.get(0) instanceof GalladorADBean){
							GalladorADBean galladorAD = (GalladorADBean) NewsApplication.getInstance().refershContentJDAd.get(0);
							sbrel.append("<section>");
							sbrel.append("<a href=\"javascript:toGalladorSmallAD(0)\">"
									+ "<div class=\"single-img-box\">"
									+ "<img src=\"" + escapeHtml(galladorAD.Images.get(0)) + "\" onerror=\"this.src='Content/Images/loadpic.png'\" /></div>" 
									+ "<h2>" + escapeHtml(galladorAD.Title) + "</h2>" 
									+ " <br style=\"clear: both; line-height: 0\" /></a>");
							sbrel.append("<div class=\"item-info-box box-pt5 clear\"><span class=\"label box-mr5\">推广</span><span class=\"box-mr5\">铁血</span>查看<span class=\"fr\">刚刚</span></div>");
							sbrel.append("</section>");
						}
					}
				}
			} else if (relevantList.getType() == 3) {
			}
		}
		// The type-2 sections are placed before sbtag.
		sb.append(sbrel.toString());
		sb.append(sbtag.toString());
		return sb.toString();
	}
	
	/**
	 * Records an impression of the SDK ad against mADRelative. Any exception from the SDK is
	 * ignored.
	 */
	public void updateView(NativeResponse nativeResponse){
		try {
			nativeResponse.recordImpression(mADRelative);
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the big SDK ad at index 0 of refershContentBDAd, the same entry getRelation rendered.
	 * If the list is empty or the entry is another type, the cast or lookup throws and is silently
	 * caught, so nothing happens.
	 */
	@JavascriptInterface
	public void openBDAD(){
		try {
			final NativeResponse bdAD = (NativeResponse) NewsApplication.getInstance().refershContentBDAd.get(0);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					downLoadAD(bdAD, mADRelative);
				}
			});
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openQQAD(){
		try {
			// Reads the same index 0 as openBDAD. Which of the two succeeds depends on which SDK
			// type getRelation found there.
			final NativeADDataRef qqAD = (NativeADDataRef) NewsApplication.getInstance().refershContentBDAd.get(0);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					downLoadAD(qqAD, mADRelative);
				}
			});
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openGalladorAD(){
		try {
			// Opens the first GalladorADBean big ad. An empty list or a failed cast is caught and
			// ignored.
			final GalladorADBean ad = (GalladorADBean) NewsApplication.getInstance().refershListGalladorContentBigAd.get(0);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					downLoadAD(ad, mADRelative);
				}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * pos is the index written into toGalladorSmallAD by getRelation. The type check skips entries
	 * of another type, and an out-of-range pos is caught and ignored.
	 */
	@JavascriptInterface
	public void openGalladorSmallAD(final int pos){
		try {
			if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof GalladorADBean){
				final GalladorADBean ad = (GalladorADBean) NewsApplication.getInstance().refershContentJDAd.get(pos);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						downLoadAD(ad, mADRelative);
					}
				});
			}
		} catch (Exception e) {}
	}
	

	
	
	/**
	 * Counterpart of openGalladorSmallAD for NativeResponse small ads at pos. Other entry types
	 * are ignored.
	 */
	@JavascriptInterface
	public void openJDAD(final int pos){
		try {
			if(NewsApplication.getInstance().refershContentJDAd.get(pos) instanceof NativeResponse){
				final NativeResponse bdAD = (NativeResponse) NewsApplication.getInstance().refershContentJDAd.get(pos);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						downLoadAD(bdAD, mADRelative);
					}
				});
				
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Acts on an ad according to network status: 0 (no network) shows a toast, 1 (WiFi) opens it
	 * directly, and 2 (mobile) asks for confirmation first when the ad installs an app. Any other
	 * status does nothing. SDK ads are opened by a real click on mADRelative so that the SDK gets
	 * a View.
	 */
	private void downLoadAD(final Object ad, final View adview){
		int netstatus = NetUtil.isNetworkConnectInfo(mContext);
		switch (netstatus) {
		case 0: // no network
			Toast.makeText(mContext, "当前没有可用网络或者网络有问题，请检查网络状态", Toast.LENGTH_SHORT).show();
			break;
		case 1: // WiFi
			if (ad instanceof GalladorADBean) {
				final GalladorADBean adt = (GalladorADBean) ad;
				// Even though this already runs on mHandler's thread, navigation is posted once
				// more and runs on the next turn of the loop. The ad's EventData becomes the
				// source URL of the detail page.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						NewsBean news = new NewsBean();
						news.setSource_url(adt.EventData);
						news.setTitle(adt.Title);
						ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);					
					}
				});
			} else if (ad instanceof NativeResponse){
				final NativeResponse nrAd = (NativeResponse) ad;
				// The SDK click handlers need a View. Installing a listener and calling
				// performClick sends the SDK a click on mADRelative, replacing whatever listener
				// the view had before.
				mADRelative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						nrAd.handleClick(v);
					}
				});
				mADRelative.performClick();
			} else if (ad instanceof NativeADDataRef) {
				final NativeADDataRef nrAd = (NativeADDataRef) ad;
				mADRelative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						nrAd.onClicked(v);
					}
				});
				mADRelative.performClick();
			}
			break;
		// On mobile data, only SDK ads that report an app download ask first. GalladorADBean ads
		// never ask and go straight to the else branch.
		case 2: // mobile network, ask before downloading apps
			boolean isDownload = false;
			if (ad instanceof GalladorADBean) {
				isDownload = false;
			} else if (ad instanceof NativeResponse) {
				NativeResponse nrAd = (NativeResponse) ad;
				isDownload = nrAd.isDownloadApp();
			} else if (ad instanceof NativeADDataRef) {
				NativeADDataRef nrAd = (NativeADDataRef) ad;
				isDownload = nrAd.isAPP();
			}
			if (isDownload) {
				final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(mContext);
				builder.withTitle("下载提示")
						.withContent("当前为非WiFi网络，确认下载吗？").setButtonNum(2)
						.withConfirm_text("确定")
						.withcancel_text("取消")
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Confirm opens the ad the same way as the WiFi path, except that
								// GalladorADBean also goes through a click on mADRelative. The
								// dialog is then dismissed.
								if (ad instanceof GalladorADBean) {
									final GalladorADBean adt = (GalladorADBean) ad;
									mADRelative.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											NewsBean news = new NewsBean();
											news.setSource_url(adt.EventData);
											news.setTitle(adt.Title);
											ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);				
										}
									});
									mADRelative.performClick();
								} else if (ad instanceof NativeResponse){
									final NativeResponse nrAd = (NativeResponse) ad;
									mADRelative.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											nrAd.handleClick(v);
										}
									});
									mADRelative.performClick();
								} else if (ad instanceof NativeADDataRef) {
									final NativeADDataRef nrAd = (NativeADDataRef) ad;
									mADRelative.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											nrAd.onClicked(v);
										}
									});
									mADRelative.performClick();
								}
								builder.dismiss();
							}
						})
						.setCancelClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								builder.dismiss();
							}
						}).show();
			} else {
				if (ad instanceof GalladorADBean) {
					final GalladorADBean adt = (GalladorADBean) ad;
					mADRelative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NewsBean news = new NewsBean();
							news.setSource_url(adt.EventData);
							news.setTitle(adt.Title);
							ActivityJumpControl.getInstance(mContext).gotoAdDetail(news);				
						}
					});
					mADRelative.performClick();
				} else if (ad instanceof NativeResponse){
					final NativeResponse nrAd = (NativeResponse) ad;
					mADRelative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							nrAd.handleClick(v);
						}
					});
					mADRelative.performClick();
				} else if (ad instanceof NativeADDataRef) {
					final NativeADDataRef nrAd = (NativeADDataRef) ad;
					mADRelative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							nrAd.onClicked(v);
						}
					});
					mADRelative.performClick();
				}
			}
			break;
		}
	}
	
	/**
	 * Opens the comment detail screen with a message bean whose ID and top-comment ID are both the
	 * given comment id, plus its content and author name.
	 */
	@JavascriptInterface
	public void jumptoNoticeActivity(int id, String content, String userName){
		ApiMessageBean apiMessage = new ApiMessageBean();
		apiMessage.setTopCommentId(id);
		apiMessage.setID(id);
		apiMessage.setTargetContent(content);
		apiMessage.setUserName(userName);
		Intent intent = new Intent(mContext, NoticeDetailActivity.class);
		intent.putExtra("msg", apiMessage);
		mContext.startActivity(intent);
	}
	
	
	/**
	 * Opens the reply dialog for comment id when a logged-in account is stored. Otherwise, or when
	 * the token type is "0", it sends the user to mobile login. content arrives URL-encoded, as
	 * built by buildComment.
	 */
	@JavascriptInterface
	public void initPopupWindow_Comment(final int id, final String content) {
		UserBean mUser = null;
		String userStr = NewsApplication.getInstance().getPreferenceController()
				.getAccountUserInfo();
		// Account info is stored as a JSON string. A parse failure is treated the same as no
		// account.
		if (StringUtils.isNotEmpty(userStr)) {
			JSONObject response;
			try {
				response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e1) {
				mUser = null;
				e1.printStackTrace();
			}
			
		}
		if (mUser == null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
					.gotoLoginMobileActivity();
				}
			});
			
		} else if(mUser.getTokenType().equals("0")){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
					.gotoLoginMobileActivity();
				}
			});
		} else {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					String strURL = content;
					try {
						// Undoes the URLEncoder step from buildComment, so "name%3Atext" becomes
						// "name:text". If decoding fails, the raw string is used.
						strURL = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					final Dialog dialog = new DialogComment(mContext, mNewsDetail, id,
							strURL, mWebView);
					Window window = dialog.getWindow();
					// A fresh LayoutParams is applied with x 0 and y equal to the device height,
					// taken from index 1 of getDeviceWH. Width and height are then reset to full
					// width and content height.
					WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
					int[] deviceWH = CommonUtil.getDeviceWH(mContext);
					wl.x = 0;
					wl.y = deviceWH[1];
					window.setAttributes(wl);
					if (pop_window_comment_view == null) {
						pop_window_comment_view = (FrameLayout) LayoutInflater.from(
								mContext).inflate(R.layout.pop_window_comment, null);
					}
					dialog.setContentView(pop_window_comment_view);
					// ADJUST_RESIZE lets the dialog shrink when the soft keyboard opens, so the
					// input stays visible.
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
			
					// Logs a reply-comment analytics event with the same article fields used for
					// sharing and voting.
					listener = new UmengListener();
					map = new HashMap<String, String>();
					map.put("contenttype", mNewsDetail.getContentType() + "");
					map.put("FromId", mNewsDetail.getFromId() + "");
					map.put("FromName", mNewsDetail.getFromName() + "");
					map.put("PlatformId", mNewsDetail.getPlatformId() + "");
					map.put("PlatformName", mNewsDetail.getPlatformName());
					listener.replyCommentListener(mContext, map);
			
					dialog.show();
				}
			});
		}
	}

	/**
	 * Returns HTML for the article's hot replies. It also tells the page, on mHandler's thread,
	 * whether to show the hot section: true when at least one reply exists, false for a null or
	 * empty list.
	 */
	@JavascriptInterface
	public String getHotReply(){
		StringBuilder sb = new StringBuilder();
		List<ReplyBean> mReplys  = mNewsDetail.getRepliesItemList();
		if(mReplys != null && mReplys.size() > 0){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						mWebView.loadUrl("javascript:hotisShow(true)");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			for(int i = 0; i < mReplys.size(); i++){
				ReplyBean reply = mReplys.get(i);
				sb.append(buildComment(reply));
			}
		} else {
			mHandler.post(new Runnable() {
				
				@Override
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
	
	/**
	 * Renders one comment section: avatar, name, time, a ding button, a reply button and the
	 * clickable text. User-provided values are HTML-encoded, and null values are rendered as the
	 * text "null" by String.valueOf.
	 */
	private String buildComment(ReplyBean reply){
		StringBuilder sb = new StringBuilder();
		sb.append("<section class=\"box-comment\">" );
		sb.append("<div class=\"info-panel\">");
		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='res/avatar.png'\" src=\""
				+ TextUtils.htmlEncode(String.valueOf(reply.getPublisherIcon())) + "\" /></div>");
		sb.append("<div class=\"name-panel\">" + TextUtils.htmlEncode(String.valueOf(reply.getPublisherName())) + "</div>");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// getCreateTime is in seconds and is widened to long milliseconds, as in getTime.
		String time = sdf.format(new Date(reply.getCreateTime() * 1000L));
		sb.append("<div class=\"date-panel\">" + time + "</div>");
		// Any stored vote other than 0 shows the ding button as selected without a handler, which
		// blocks a second ding from the page.
		int type = commentdb.getCommentVote(reply.getId());
		sb.append("<div class=\"action-panel\">");
		if(type != 0){
			sb.append("<a class=\"ding-btn ding-btn-selected\" >" + reply.getDingCount() + "</a>");
		} else {
			sb.append("<a class=\"ding-btn\" onclick=\"dingComment(this,"+ reply.getId() +")\" >" + reply.getDingCount() + "</a>");
		}
		String strURL = "";
		try {
			// URLEncoder output contains only letters, digits, '%', '+', '.', '-', '*' and '_', so
			// it can sit inside the quoted JS argument without further escaping. If encoding
			// fails, an empty string is passed.
			strURL = URLEncoder.encode(reply.getPublisherName() + ":" + reply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("<a onclick='toComment("+reply.getId() +",\"" + strURL + "\")' class=\"comment-btn\">" + reply.getCommentCount() + "</a>");
		sb.append("</div>");
		sb.append("</div>");
		// Example: content He said "hi" is JS-escaped to He said \"hi\", then HTML-encoded to He
		// said \&quot;hi\&quot; inside the attribute. The browser decodes the attribute back to
		// the JS-escaped form before running it.
		String detailCall = "toCommentDetail(" + reply.getId() + ",\"" + escapeJsString(reply.getContent())
				+ "\",\"" + escapeJsString(reply.getPublisherName()) + "\")";
		sb.append("<p onclick='" + TextUtils.htmlEncode(detailCall) + "'>"
				+ TextUtils.htmlEncode(String.valueOf(reply.getContent())) + "</p>");
		sb.append("</section>");
		return sb.toString();
	}

	/**
	 * Null becomes the literal text "null" rather than an exception.
	 */
	private static String escapeHtml(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	private static String escapeJsString(String s) {
		String value = String.valueOf(s);
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			// Writing < and > as unicode escapes keeps a value such as </script> from closing an
			// enclosing script or tag.
			case '<': out.append("\\u003c"); break;
			case '>': out.append("\\u003e"); break;
			case '%': out.append("\\u0025"); break;
			// U+2028 and U+2029 end a line in older JS engines, which would break the string
			// literal, so they are written as escapes too.
			case '\u2028': out.append("\\u2028"); break;
			case '\u2029': out.append("\\u2029"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Lets the page read the paging flag: 2 means no more replies and 1 means more may follow.
	 */
	@JavascriptInterface
	public int hasNext() {
		return hasNext;
	}
	
	/**
	 * Returns the user's preferred content font size from preferences.
	 */
	@JavascriptInterface
	public int getTextSize(){
		return NewsApplication.getInstance().getPreferenceController().getContentFontSize();
	}
	
	
	/**
	 * Shared by getShare, the comment dialog and dingOp. Each of them replaces both before use.
	 */
	UmengListener listener;
	HashMap<String, String> map;
	/**
	 * Logs a tag-click event only for type 2 (in-body tag) or type 1 (bottom tag), then opens
	 * search for the keyword in either case.
	 */
	@JavascriptInterface
	public void toSearchResult(final String mKeyWord, int type) {
		HashMap<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("tag", mKeyWord);
		if(type == 2){
			umengListener.tagClickListener(mContext, tagMap);			
		} else if(type == 1){
			umengListener.bottomtagClickListener(mContext, tagMap);
		}
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(mKeyWord);
			}
		});
	}

	/**
	 * i indexes the article's content list. The image at that position is opened in the image
	 * pager together with the whole article.
	 */
	@JavascriptInterface
	public void toTopic(final int i) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String mURL = mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL,mNewsDetail);
			}
		});
		
	}

	/**
	 * Looks up item i in the type-2 related list and opens it as a news detail. If several type-2
	 * lists exist, the last one scanned wins.
	 */
	@JavascriptInterface
	public void toLink(int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for(RelevantList relation: relations){
			if(relation.getType() == 2){
				mRelate = relation.getDataList().get(i);
			}
		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {
			

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(),mRelevn.getName());
			}
		});
		
	}
	
	/**
	 * Same lookup as toLink. This is the target of the toRelative(i) links that getRelation
	 * writes, so pos is the index within the type-2 data list.
	 */
	@JavascriptInterface
	public void toRelative(int pos){
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for(RelevantList relation: relations){
			if(relation.getType() == 2){
				mRelate = relation.getDataList().get(pos);
			}
		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {
			

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(),mRelevn.getName());
			}
		});
	}

	
	/**
	 * Holds the full reply list passed to appendReply; getNewReply renders it. replyList
	 * accumulates every loaded page.
	 */
	ArrayList<ReplyBean> nextReplyList;
	ReplyList replyList;
	/**
	 * Stores the list and calls the page's updateReply on mHandler's thread. getData_Reply passes
	 * replyList's complete data, so the stored list covers all pages loaded so far.
	 */
	@JavascriptInterface
    public void appendReply(ArrayList<ReplyBean> replyDetails){
    	nextReplyList = replyDetails;
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}
	
	/**
	 * State for maodian and reply loading. isLoadingReply stops getData_Reply from starting a
	 * second request while one is in flight.
	 */
	boolean isZuixin = false;
	boolean hasRemenReply = false;
	boolean hasZuixinReply = false;
	boolean isLoadingReply = false;
	/**
	 * Returns "" until appendReply has stored a list. After that it renders every reply in
	 * nextReplyList, covering all loaded pages rather than only the newest, and tells the page to
	 * recheck its "more" button.
	 */
	@JavascriptInterface
    public String getNewReply(){
		if(nextReplyList == null){
			return "";
		}
		
    	StringBuilder sb = new StringBuilder();
  		if(nextReplyList != null && nextReplyList.size() > 0){
  			hasZuixinReply = true;
  			replyList.getCurrentPage();
  			 
  			int rl = nextReplyList.size();
			for (int i = 0; i < rl; i++) {
				ReplyBean reply = nextReplyList.get(i);
				sb.append(buildComment(reply));
			}
			
  		}
  		// Keeps 2 once no more pages are expected, and normalizes every other value to 1. The page
  		// refresh runs in both cases.
  		if(hasNext == 2){
  			hasNext = 2;
  			mHandler.post(new Runnable() {
  				
  				@Override
  				public void run() {
  					mWebView.loadUrl("javascript:checkMoreButton()");
  				}
  			});
  			
  		} else {
  			hasNext = 1;
  			mHandler.post(new Runnable() {
  				
  				@Override
  				public void run() {
  					mWebView.loadUrl("javascript:checkMoreButton()");
  				}
  			});
  		}
  		return sb.toString();
    }
	
	/**
	 * Scrolls the page to an anchor, alternating between two branches on each call by flipping
	 * isZuixin. Each branch picks 'new_comment' when its reply flag is set and 'relation'
	 * otherwise; the first call uses hasRemenReply.
	 */
	@JavascriptInterface
	public void maodian(){
		if(isZuixin){
			if(hasZuixinReply){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = false;
		} else {
			if(hasRemenReply){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = true;
		}
	}
	
	/**
	 * Stores the comment vote locally before the server call and logs an analytics event. The
	 * server response and errors are ignored, so a failed request leaves the local vote in place.
	 */
	@JavascriptInterface
	public void dingOp(int postId){
		commentdb.addCommentVote(postId, 1);
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType() + "");
		map.put("FromId", mNewsDetail.getFromId() + "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.dingDetailListener(mContext, map);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		UserApi.UserCommentOpt(postId, responseListener, errorListener);
	}

	/**
	 * Stores the article vote type locally, then sends it to the server while ignoring the result.
	 */
	@JavascriptInterface
	public void dingthreadOp(int type){
		db.addNewsVote(mNewsDetail.getNewsId(), type);
		Log.i("guide", NewsApplication.getInstance().getPreferenceController().isFirstDing()+"");
		// Only the first ding ever shows the share guide: the preference is cleared right after,
		// so later votes skip it.
		if(NewsApplication.getInstance().getPreferenceController().isFirstDing()){
			shareGuideListener.shareGuide();
			NewsApplication.getInstance().getPreferenceController().setFirstDing(false);
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		UserApi.UserOpt(mNewsDetail.getNewsId(), type, listener, errorListener);
	}

	
	/**
	 * On mHandler's thread, it compares the page's full height in pixels (content height times
	 * scale) with the bottom of the visible area. When they are within 40 pixels, it loads the
	 * next reply page.
	 */
	@JavascriptInterface
	public void checkandopcomment(){
		final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Example: content height 2000 at scale 1.5 gives 3000; a view height of 1200
				// scrolled by 1770 gives 2970. The gap is 30, which is at most 40, so replies are
				// requested.
				float webcontent = mWebViewLocal.getContentHeight()* mWebViewLocal.getScale(); 
				float webnow = mWebViewLocal.getHeight() + mWebViewLocal.getScrollY(); 
				if (webcontent - webnow <= 40) { 
					getData_Reply();
				}
				
			}
		});
	}
	
	@JavascriptInterface
	public void replyOp(String floor){
		// A floor value that is not a decimal integer throws NumberFormatException back into the
		// bridge call.
		Integer.parseInt(floor);
	}

	
	@JavascriptInterface
	public void requestImgLoading(int startNum,int endNum){
		// Both bounds are inclusive: 2..4 covers positions 2, 3 and 4. Each position is downloaded
		// only on WiFi or when picMode is on.
		for(int i = startNum ; i<= endNum ; i++){
			if(NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode){
				download(i);
			}
		}
	}
	
	
	/**
	 * Downloads the image at mNumPic whatever the network type, for a manual retry from the page.
	 */
	@JavascriptInterface
	public void reloadImg(int mNumPic) {
		download(mNumPic);
	}
	
	/**
	 * Loads the image at content position mPosition and reports progress and the finished file to
	 * the page. Null or empty image URLs are ignored. The load has no target view, so results
	 * arrive only through the listeners.
	 */
	private void download(final int mPosition){
		ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
        downloadURL = img.getImg();
        if(img.getImg() == null || img.getImg().equals("")){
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
						final File localFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						if (localFile != null) {
							// Keeps the aspect ratio at imgWidth using integer division. For
							// example, imgWidth 1070 with an 800x600 image gives 1070*600/800 =
							// 802.
							final int realHeight = imgWidth * loadedImage.getHeight() / loadedImage.getWidth();
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mWebView.loadUrl("javascript:setAddImgShowAndImgContent('"
											+ mPosition + "','file:///" + localFile.getPath() + "','" + imgWidth
											+ "','" + realHeight + "','10','10','1')");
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
					public void onProgressUpdate(String imageUri, View view, final int current,
							final int total) {
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Percentage of bytes loaded, rounded. For example, 512 of 2048
								// gives 25.
								mWebView.loadUrl("javascript:updateProgress('"
										+ mPosition + "','" + Math.round(100.0f * current / total) + "',false,true)");
							}
						});
					}
				});
	}
	
	/**
	 * Requests the next reply page only when no request is in flight, the article has comments,
	 * and either no page has loaded yet or hasNext is not 2. Otherwise it marks the end with
	 * hasNext 2 and refreshes the page's "more" button.
	 */
	@JavascriptInterface
	public void getData_Reply(){
		if (!isLoadingReply && mNewsDetail.getCommentNum() > 0 && ( replyList.getCurrentPage() <= 0 || hasNext != 2)) {
			isLoadingReply = true;
			int newsID = mNewsDetail.getNewsId();
			// The page counter is advanced before the request, and pageIndex captures the
			// requested page. For example, from page 0 this requests page 1 and replyList now
			// reports 1.
			final int pageIndex = replyList.getCurrentPage() + 1;
			replyList.setCurrPage(replyList.getCurrentPage() + 1);
			final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						ReplyList tempReplyList;
						try {
							tempReplyList = NewsApi.getNewsReplyList(response);
							// An empty page ends paging. The existing list is re-sent, and the
							// counter stays advanced.
							if (tempReplyList.getDataList().size() <= 0) {
								hasNext = 2;
								appendReply(replyList.getDataList());
								isLoadingReply = false;
								return;
							}
							// Page 1 replaces replyList's contents; later pages are appended.
							// appendReply then hands over the combined list.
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
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mWebView.loadUrl("javascript:checkMoreButton()");
							}
						});
					} else {
						// A response whose "ok" field is not "true" clears the loading flag but
						// leaves the page counter advanced.
						isLoadingReply = false;
						mHandler.post(new Runnable() {
							
							@Override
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
					isLoadingReply = false;
					// A network error rolls the counter back to the page before, so the same page
					// is requested again next time.
					replyList.setCurrPage(pageIndex - 1);
				}
			};
			NewsApi.getNewsReplyList(newsID, pageIndex, listener, errorListener);
		} else {
			hasNext = 2;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}
	}
	
	
	/**
	 * Called from dingthreadOp on the user's first ever ding.
	 */
	public interface ShareGuideListener{
		public void shareGuide();
	}
	
	/**
	 * Called on mHandler's thread when the page invokes NewsCollect.
	 */
	public interface NewsCollectListener {
		public void CollectNews();
	}
	
	
	/**
	 * Must be called before the first dingthreadOp from the page.
	 */
	public void setShareGuideListener(ShareGuideListener shareGuideListener) {
		this.shareGuideListener = shareGuideListener;
	}
	
	/**
	 * Must be called before the page can invoke NewsCollect.
	 */
	public void setNewsCollectListener(NewsCollectListener newsCollectListener) {
		this.newsCollectListener = newsCollectListener;
	}

}
