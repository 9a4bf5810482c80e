/*
 * Serves as the Java object behind a WebView's JavaScript bridge for a news detail page, built
 * around one NewsDetailBean. The page's script calls getters that return ready-made HTML fragments
 * (title, source, body with tag links, vote buttons, top comments, related articles). It also
 * calls actions that record votes locally and on the server, open share or comment dialogs, or
 * navigate. Bridge methods run on a WebView background thread, so every view or activity step is
 * posted to mHandler. Native code talks back by loading "javascript:" URLs, and relationList,
 * allRelations, hasCmt and isZuixin carry state between calls.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ImgAndTxtBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.RelationList;
import com.gallador.mobile.topnews.api.bean.RelevantBean;
import com.gallador.mobile.topnews.api.bean.RelevantList;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.NewsSourceType;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.db.dao.NewsVoteDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.activity.CommentActivity;
import com.gallador.mobile.topnews.ui.activity.NoticeDetailActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PushDetailPagejavaScriptInterface implements Serializable {
	private UMSocialService mController;
	private static final long serialVersionUID = -855959765981081818L;
	Activity mContext = null;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	/**
	 * Shared loader singleton; download() uses it with displayImageOptions, which cache on disk so
	 * the loaded file can later be found in the disk cache.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions;
	/**
	 * Only a default; the constructor replaces it with screen width minus 10, and download() sizes
	 * every image to this width.
	 */
	protected int imgWidth = 480;
	String downloadURL;
	/**
	 * Holds the related-article list that getMoreRelation renders; appendRelation replaces it
	 * whenever getData_Relation receives a page.
	 */
	private List<RelevantBean> allRelations = new ArrayList<RelevantBean>();
	/**
	 * This field and the two below hold layout measurements that the page reports through the
	 * bridge; native code reads them back with height(), jumpPos() and relationHeight().
	 */
	private float ArticleHeight = 0;
	private float jumpPos = 0;
	private float relationHeight = 0;
	/**
	 * Returned to the page by hasCmt(); only getHotReply assigns it, setting 1 when the article
	 * has no replies, and nothing in this class sets it back to 0.
	 */
	private int hasCmt = 0;

	private UmengListener umengListener = new UmengListener();

	private RelationList relationList;

	FrameLayout pop_window_share_view = null;


	/**
	 * Inflated on the first comment dialog and reused by every later one.
	 */
	FrameLayout pop_window_comment_view = null;	

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this object, so
	 * posted runnables run there instead of on the bridge thread.
	 */
	Handler mHandler = new Handler();
	// 点赞或者踩功能
	NewsVoteDao db;
	/**
	 * db holds this device's vote on the article and commentdb its votes on comments; getVotes and
	 * buildComment read them to decide which buttons are still clickable.
	 */
	NewsCommentVoteDao commentdb;
	/**
	 * Flipped on every maodian() call so successive calls alternate between the two anchor checks.
	 */
	boolean isZuixin = false;
	ArrayList<ReplyBean> nextReplyList;
	boolean hasRemenReply = false;
	boolean hasZuixinReply = false;

	ReplyList replyList;

	/**
	 * The context must be an Activity, because the constructor reads the display through its
	 * window manager and later code starts activities and dialogs from it.
	 */
	public PushDetailPagejavaScriptInterface(Activity context, WebView detail,
			NewsDetailBean mNewsDetail) {
		this.mContext = context;
		this.mWebView = detail;
		this.mNewsDetail = mNewsDetail;
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE)
				.resetViewBeforeLoading(false).considerExifParams(false)
				.build();
		// Example: a 1080-pixel-wide display gives imgWidth 1070.
		imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth()
				- 10;
		replyList = new ReplyList();
		relationList = new RelationList();
		db = new NewsVoteDao(context);
		commentdb = new NewsCommentVoteDao(context);
	}

	@JavascriptInterface
	public String getTitlePre() {
		// Returns the source icon as a 36px-high image followed by the source name as a link; both
		// values are inserted as they come from the bean.
		String sourceIcon = "<img style='height: 36px;' src='"
				+ mNewsDetail.getSourcePicUrl() + "' />";
		String sourceName = "<a class='content_from' href='#' >"
				+ mNewsDetail.getSource() + "</a>";
		return sourceIcon + sourceName ;
	}

	@JavascriptInterface
	public String getTitle() {
		return mNewsDetail.getTitle();
	}

	/**
	 * News items show the originating outlet and Thread items show the publisher; any other source
	 * type leaves the name empty, so only the "转自 " prefix is shown.
	 */
	@JavascriptInterface
	public String getSource() {
		String source = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			source = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			source = mNewsDetail.getPublisherName();
		}
		source = "<a class=\"content-from\" href=\"#\">转自 " + source + "</a>";
		return source;
	}

	@JavascriptInterface
	public String getTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// publishTime is in seconds and Date takes milliseconds, hence the factor 1000; the text
		// uses the device's default time zone.
		String time = simpleDateFormat.format(new Date(mNewsDetail
				.getPublishTime() * 1000));
		String source = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			source = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			source = mNewsDetail.getPublisherName();
		}
		return source + "<time >" + time + "</time>";
	}

	/**
	 * Appends a tag box after the article HTML for each related group of type 1; groups of any
	 * other type add nothing here.
	 */
	@JavascriptInterface
	public String getBody() {

		StringBuilder sb = new StringBuilder();
		sb.append(mNewsDetail.getOriginalContent());
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		for (RelevantList relation : relations) {
			if (relation.getType() == 1) {
				sb.append("<div class=\"box-tags\">");
				if (relation.getDataList().size() > 0) {
					for (int i = 0; i < relation.getDataList().size(); i++) {
						// Empty names are skipped, but a type-1 group still emits its div even
						// when no link is written.
						if (!relation.getDataList().get(i).getName().equals("")) {
							// The name sits inside a JS string inside an HTML attribute, so it is
							// escaped for JS first and for HTML second; the browser undoes the
							// HTML layer first. Example: a"b becomes a\"b, then a\&quot;b, which
							// the attribute decodes to a\"b and JS reads as a"b.
							sb.append("<a href='javascript:toSearch(\""
									+ htmlText(jsString(relation.getDataList().get(i).getName()))
									+ "\")'>"
									+ htmlText(relation.getDataList().get(i).getName())
									+ "</a>");
						}
					}

				}
				sb.append("</div>");
			}
		}
		return sb.toString();

	}

	/**
	 * Builds the up/down vote buttons from the stored vote: 0 keeps both clickable, 1 marks "up"
	 * selected and leaves only its handler, and any other value marks "down" selected and leaves
	 * only bury clickable.
	 */
	@JavascriptInterface
	public String getVotes() {
		StringBuilder sb = new StringBuilder();
		int type = db.getNewsVote(mNewsDetail.getNewsId());
		switch (type) {
		case 0:
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
					+ mNewsDetail.getDingNum()
					+ "')\" class=\"up\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
			break;
		case 1:
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
					+ mNewsDetail.getDingNum()
					+ "')\" class=\"up up-selected\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down\" >不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
			break;
		default:
			sb.append("<a href=\"javascript:void(0)\" class=\"up\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down down-selected\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
			break;
		}
		sb.append("<p>提示：支持你喜欢的文章，帮它上头条！</p>");
		return sb.toString();
	}

	/**
	 * Must be set with setNewsCollectListener before the page calls NewsCollect, which calls it
	 * without a check.
	 */
	NewsCollectListener newsCollectListener;

	@JavascriptInterface
	public void NewsCollect() {
		newsCollectListener.CollectNews();
	}

	/**
	 * type 1 shares to WeChat, 2 to WeChat Moments, 3 to Qzone, and 4 opens the full share dialog;
	 * other values do nothing. The dialog is built on the handler thread because it touches views.
	 */
	@JavascriptInterface
	public void getShare(final int type) {
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DialogShare share = new DialogShare(mContext, mNewsDetail,mWebView);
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
				}
			}
		});

	}

	@JavascriptInterface
	public String getRelation() {
		return "";

	}

	/**
	 * The same id is stored both as the top comment id and as the message id before the notice
	 * screen opens.
	 */
	@JavascriptInterface
	public void jumptoNoticeActivity(int id, String content, String userName) {
		ApiMessageBean apiMessage = new ApiMessageBean();
		apiMessage.setTopCommentId(id);
		apiMessage.setID(id);
		apiMessage.setTargetContent(content);
		apiMessage.setUserName(userName);
		Intent intent = new Intent(mContext, NoticeDetailActivity.class);
		intent.putExtra("msg", apiMessage);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void jumptoCmtctivity(int id) {

		Intent intent = new Intent(mContext, CommentActivity.class);
		intent.putExtra("id", id);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the comment input only for a logged-in user: no saved account JSON, JSON that fails to
	 * parse, or a tokenType of "0" sends the user to the mobile login screen.
	 */
	@JavascriptInterface
	public void initPopupWindow_Comment(final int id, final String content) {

		String userStr = NewsApplication.getInstance()
				.getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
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

				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
							.gotoLoginMobileActivity();
				}
			});
		} else if (mUser.getTokenType().equals("0")) {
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
					// content arrives URL-encoded from the toComment link that buildComment
					// writes; if decoding fails the raw text is used instead.
					String strURL = content;
					try {
						strURL = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					final Dialog dialog = new DialogComment(mContext, mNewsDetail, id,
							strURL,mWebView);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					int[] deviceWH = CommonUtil.getDeviceWH(mContext);
					params.x = 0;
					// Placing the window's y at the full device height pushes the dialog to the
					// bottom edge; the full-width layout and ADJUST_RESIZE below keep it above the
					// soft keyboard.
					params.y = deviceWH[1];
					window.setAttributes(params);
					if (pop_window_comment_view == null) {
						pop_window_comment_view = (FrameLayout) LayoutInflater.from(
								mContext).inflate(R.layout.pop_window_comment, null,
								false);
					}
					dialog.setContentView(pop_window_comment_view);
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.show();
				}
			});
		}

	}

	/**
	 * Shows at most the first three replies and a button that calls getmoreCmt with the article
	 * id; with no replies it shows the "抢沙发" prompt and sets hasCmt.
	 */
	@JavascriptInterface
	public String getHotReply() {
		StringBuilder sb = new StringBuilder();
		List<ReplyBean> mReplys = mNewsDetail.getRepliesItemList();

		if (mReplys != null && mReplys.size() > 0) {
			for (int i = 0; i < mReplys.size() && i < 3 ; i++) {
				ReplyBean reply = mReplys.get(i);
				sb.append(buildComment(reply));
			}

			sb.append("<section style=\"text-align:center;\"><div class=\"morecmt-button\" id=\"morecmt-button\">");
			sb.append("<a href='javascript:getmoreCmt("
					+ mNewsDetail.getNewsId().intValue()
					+ ")' style=\"color:#c6020e\">点击加载更多评论</a>");
			sb.append("</div></section>");
		} else {
			sb.append("<div style=\"text-align:center;\">");
			sb.append("快来抢沙发吧");
			sb.append("</div>");
			hasCmt = 1;
		}

		return sb.toString();
	}

	@JavascriptInterface
	public int hasCmt() {
		return hasCmt;
	}

	/**
	 * Builds one comment block: avatar, name, time, a like button, a reply button carrying the
	 * URL-encoded "name:content", and a paragraph that opens the comment detail.
	 */
	private String buildComment(ReplyBean reply) {
		StringBuilder sb = new StringBuilder();
		sb.append("<section class=\"box-comment\">");

		sb.append("<div class=\"info-panel\">");

		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='res/avatar.png'\" src=\""
				+ htmlText(reply.getPublisherIcon()) + "\" /></div>");

		sb.append("<div class=\"name-panel\">" + htmlText(reply.getPublisherName())
				+ "</div>");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(new Date(
				reply.getCreateTime() * 1000));
		sb.append("<div class=\"date-panel\">" + time + "</div>");

		// 0 means this device has not liked the comment, so the button gets a dingComment handler;
		// any other value renders it selected with no handler.
		int type = commentdb.getCommentVote(reply.getId());
		sb.append("<div class=\"action-panel\">");
		if (type == 0) {
			sb.append("<a class=\"ding-btn\" onclick=\"dingComment(this,"
					+ reply.getId() + ")\" >" + reply.getDingCount() + "</a>");
		} else {
			sb.append("<a class=\"ding-btn ding-btn-selected\" >"
					+ reply.getDingCount() + "</a>");
		}
		String strURL = "";
		try {
			// URLEncoder output holds only letters, digits, . - * _ + and %XX, so it fits inside
			// the quoted JS argument without further escaping. Example: "Tom:hi there" becomes
			// Tom%3Ahi+there, and URLDecoder turns it back.
			strURL = URLEncoder.encode(reply.getPublisherName() + ":"
					+ reply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("<a onclick='toComment(" + reply.getId() + ",\"" + strURL
				+ "\")' class=\"comment-btn\">" + reply.getCommentCount()
				+ "</a>");
		sb.append("</div>");

		sb.append("</div>");

		// Uses the same JS-then-HTML escaping as the tag links in getBody, because the values end
		// up as JS string arguments inside an attribute.
		sb.append("<p onclick='toCommentDetail(" + reply.getId() + ",\""
				+ htmlText(jsString(reply.getContent())) + "\",\""
				+ htmlText(jsString(reply.getPublisherName()))
				+ "\")'>" + htmlText(reply.getContent()) + "</p>");
		sb.append("</section>");

		return sb.toString();
	}

	/**
	 * String.valueOf turns null into the text "null" before TextUtils.htmlEncode escapes the HTML
	 * special characters.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Escapes a value for a JS string literal in either quote style; the extra 16 capacity leaves
	 * room for a few escapes before the builder grows.
	 */
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '<':
				out.append("\\u003c");
				break;
			case '>':
				out.append("\\u003e");
				break;
			case '%':
				out.append("\\u0025");
				break;
			// U+2028 and U+2029 end lines in older JS string literals, so they are escaped like
			// \n.
			case '\u2028':
				out.append("\\u2028");
				break;
			case '\u2029':
				out.append("\\u2029");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	@JavascriptInterface
	public int getTextSize() {
		return NewsApplication.getInstance().getPreferenceController()
				.getContentFontSize();
	}

	/**
	 * type 2 logs a tag-click event and type 1 a bottom-tag event; other types log nothing, but
	 * the search still opens.
	 */
	@JavascriptInterface
	public void toSearchResult(final String mKeyWord, int type) {

		HashMap<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("tag", mKeyWord);
		if (type == 2) {
			umengListener.tagClickListener(mContext, tagMap);
		} else if (type == 1) {
			umengListener.bottomtagClickListener(mContext, tagMap);
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(
						mKeyWord);
			}
		});
	}

	/**
	 * i indexes the article's content list; the image at that position opens in the image pager
	 * with the whole article.
	 */
	@JavascriptInterface
	public void toTopic(final int i) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				String mURL = mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL,
						mNewsDetail);
			}
		});

	}

	/**
	 * Looks up entry i in the data list of the last type-2 related group found in the scan, then
	 * opens that article.
	 */
	@JavascriptInterface
	public void toLink(final int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDataList().get(i);
			}

		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());
			}
		});

	}

	@JavascriptInterface
	public void toRelative(final int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDataList().get(i);
			}

		}
		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());

			}
		});
		// Unlike toLink, this also logs a relation-click analytics event.
		umengListener.detailPushRelationClickListener(mContext);

	}

	/**
	 * Stores the list for the page and asks it to refresh through updateReply().
	 */
	@JavascriptInterface
	public void appendReply(ArrayList<ReplyBean> replyDetails) {

		nextReplyList = replyDetails;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}

	/**
	 * Replaces the rendered list and lets the page refresh through updateRelation();
	 * getData_Relation calls this after each page it merges.
	 */
	@JavascriptInterface
	public void appendRelation(ArrayList<RelevantBean> relations) {

		allRelations = relations;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateRelation()");
			}
		});
	}

	/**
	 * Passes the offset back into the page's own jumptoRelation; Java's float text such as 350.0
	 * is valid JS.
	 */
	@JavascriptInterface
	public void jumptoRelation(final float top) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:jumptoRelation("+top+")");
			}
		});
	}

	/**
	 * Scrolls the page to an anchor: 'new_comment' when the relevant reply flag is set, otherwise
	 * 'relation'. The first call checks hasRemenReply, the next hasZuixinReply, and so on
	 * alternately.
	 */
	@JavascriptInterface
	public void maodian() {
		if (isZuixin) {
			if (hasZuixinReply) {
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
			if (hasRemenReply) {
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
	 * Records the like locally with value 1 before the request, and both callbacks are empty, so
	 * the local record stays whatever the server answers.
	 */
	@JavascriptInterface
	public void dingOp(final int postId) {
		commentdb.addCommentVote(postId, 1);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		UserApi.UserCommentOpt(postId, listener, errorListener);

	}

	/**
	 * Stores the page's vote type as given, clears the first-vote preference the first time, then
	 * sends the same type to the server with callbacks that ignore the result.
	 */
	@JavascriptInterface
	public void dingthreadOp(int type) {
		db.addNewsVote(mNewsDetail.getNewsId(), type);
		Log.i("guide", ""
				+ NewsApplication.getInstance().getPreferenceController()
						.isFirstDing());

		if (NewsApplication.getInstance().getPreferenceController()
				.isFirstDing()) {
			NewsApplication.getInstance().getPreferenceController()
					.setFirstDing(false);

		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		UserApi.UserOpt(mNewsDetail.getNewsId(), type, listener, errorListener);

	}

	/**
	 * Loads the next related-articles page when the view is scrolled within 100 pixels of the
	 * content bottom; the measurement runs on the handler because it reads view state.
	 */
	@JavascriptInterface
	public void checkandopcomment() {
		final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// getContentHeight is in CSS pixels, so it is scaled to view pixels. Example: 2000
				// × 1.5 = 3000; height 1200 + scrollY 1750 = 2950, a gap of 50, which triggers a
				// load.
				float webcontent = mWebViewLocal.getContentHeight();
				webcontent = webcontent * mWebViewLocal.getScale();
				float webnow = mWebViewLocal.getHeight()
						+ mWebViewLocal.getScrollY();

				if (webcontent - webnow <= 100) {
					getData_Relation();
				}
			}

		});
	}

	@JavascriptInterface
	public int hasNext() {
		return 1;
	}

	@JavascriptInterface
	public void replyOp(String floor) {
		Integer.parseInt(floor);
	}

	/**
	 * The range is inclusive; each image downloads only on Wi-Fi or when picMode is on, while
	 * reloadImg downloads one image without that check.
	 */
	@JavascriptInterface
	public void requestImgLoading(final int startNum, final int endNum) {
		for (int i = startNum; i <= endNum; i++) {
			if (NetUtil.isWIFIConnection(mContext)
					|| NewsApplication.getInstance().picMode) {
				download(i);
			}
		}

	}

	@JavascriptInterface
	public void reloadImg(final int mNumPic) {

		download(mNumPic);
	}

	/**
	 * mPosition indexes the content list; null or empty image URLs are skipped, and downloadURL is
	 * overwritten by every call.
	 */
	private void download(final int mPosition) {
		ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
		downloadURL = img.getImg();
		if (img.getImg() != null && !img.getImg().equals("")) {
			imageLoader.loadImage(downloadURL, null, displayImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								View view, Bitmap loadedImage) {

							final File localFile = DiskCacheUtils.findInCache(
									imageUri, ImageLoader.getInstance()
											.getDiskCache());
							if (localFile != null) {
								// Keeps the aspect ratio at display width using integer division.
								// Example: imgWidth 1070 and an 800×600 bitmap give 1070*600/800 =
								// 802.
								final int realHeight = imgWidth
										* loadedImage.getHeight()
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
						public void onProgressUpdate(String imageUri,
								View view, final int current, final int total) {

							mHandler.post(new Runnable() {
								public void run() {
									// Progress is sent as a whole percent. Example: 30 of 120
									// bytes gives 25.
									mWebView.loadUrl("javascript:updateProgress('"
											+ mPosition
											+ "','"
											+ Math.round(100.0f * current
													/ total)
											+ "',false,true)");
								}

							});
						}
					});
		}

	}

	/**
	 * Set when getData_Relation starts a request; cleared on an empty page, a non-ok reply or a
	 * network error.
	 */
	boolean isLoadingReply = false;

	@JavascriptInterface
	public void getData_Relation() {

		isLoadingReply = true;

		// The page counter is advanced before the request, and the error listener steps it back.
		// Example: from 0, page 1 is requested and the counter becomes 1, then returns to 0 on
		// failure.
		final int pageIndex = relationList.getCurrentPage() + 1;
		relationList.setCurrPage(relationList.getCurrentPage() + 1);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing "ok" field reads as "" and counts as failure; both success and failure
				// paths end with the page's checkMoreButton().
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						RelationList tempRelationList = new RelationList();
						ArrayList<RelevantBean> tempList = new ArrayList<RelevantBean>();
						JSONArray array = response.getJSONArray("Data");
						// An empty Data array returns early, so the list is left unchanged and
						// checkMoreButton is not called.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								tempList.add(RelevantBean.parse(array
										.getJSONObject(i)));
							}
						} else {
							isLoadingReply = false;
							return;
						}
						tempRelationList.setDataList(tempList);
						// 当前数据是第二页或之后页数数据时。将数据追加到后面。
						if (pageIndex <= 1) {
							// The first page replaces the list and later pages are appended; the
							// merged list then goes through appendRelation.
							relationList.clone(tempRelationList);
						} else {
							relationList.append(tempRelationList);
						}
						appendRelation(relationList.getDataList());
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl("javascript:checkMoreButton()");
						}
					});
				} else {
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
			public void onErrorResponse(VolleyError error) {
				isLoadingReply = false;
				relationList.setCurrPage(pageIndex - 1);
			}
		};

		NewsApi.getMoreRelationList(pageIndex, listener, errorListener);

	}

	/**
	 * Renders one related article according to its picture count: none shows only the title, three
	 * or more show the title and the first three thumbnails, and one or two show the first picture
	 * beside the title.
	 */
	private String buildRelation(RelevantBean relation) {
		StringBuilder sbrel = new StringBuilder();
		sbrel.append("<section>");

		if (relation.getPicList().size() <= 0) {
			sbrel.append("<a href=\"javascript:toRelativeById("
					+ relation.getId() + ")\"><h2>" + htmlText(relation.getName())
					+ "</h2>" + "<br style=\"clear:both;line-height:0\"/></a>");
		} else if (relation.getPicList().size() >= 3) {

			sbrel.append("<a href=\"javascript:toRelativeById("
					+ relation.getId() + ")\"><h2>" + htmlText(relation.getName())
					+ "</h2>" + "<div class=\"images-list-box\">");
			sbrel.append("<ul>");
			for (int j = 0; j < 3; j++) {
				sbrel.append("<li><div class=\"image_container\"> <img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""
						+ htmlText(relation.getPicList().get(j))
						+ "\"> </div></li>");
			}
			sbrel.append("</ul>");
			sbrel.append("</div> <br style=\"clear: both; line-height: 0\" /></a>");
		} else if (relation.getPicList().size() <= 2) {
			sbrel.append("<a href=\"javascript:toRelativeById("
					+ relation.getId()
					+ ")\"><div class=\"single-img-box\">"
					+ "<img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""
					+ htmlText(relation.getPicList().get(0)) + "\" /></div>" + "<h2>"
					+ htmlText(relation.getName())
					+ "</h2> <br style=\"clear: both; line-height: 0\" /></a>");

		}
		sbrel.append("</section>");

		return sbrel.toString();
	}

	/**
	 * Set by the page and read natively through jumpPos().
	 */
	@JavascriptInterface
	public void getJumpPos(float height) {
		jumpPos = height;
		
	}

	public float jumpPos() {
		return jumpPos;
	}
	
	/**
	 * Set by the page and read natively through relationHeight().
	 */
	@JavascriptInterface
	public void getRelationHeight(float height){
		relationHeight = height;
	}
	public float relationHeight(){
		return relationHeight;
	}

	/**
	 * Always starts with the "大家都在看" heading, even when the list is empty, and also asks the page
	 * to re-check its more button.
	 */
	@JavascriptInterface
	public String getMoreRelation() {
		if (allRelations == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("<h2 class=\"title\"  style=\"color: #c6020e\" >大家都在看</h2>");

			if (allRelations != null && allRelations.size() > 0) {
				relationList.getCurrentPage();
				int rl = allRelations.size();
				for (int i = 0; i < rl; i++) {
					RelevantBean relation = allRelations.get(i);
					sb.append(buildRelation(relation));
				}

			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});

			return sb.toString();
		}

	}

	/**
	 * Target of the links that buildRelation writes; it opens the article with an empty title and
	 * logs the relation-click event.
	 */
	@JavascriptInterface
	public void toRelativeById(final int id) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(id,
						"");
			}
		});

		umengListener.detailPushRelationClickListener(mContext);

	}

	/**
	 * Set by the page and read natively through height().
	 */
	@JavascriptInterface
	public void getArticleHeight(float articleHeight) {
		this.ArticleHeight = articleHeight;
	}

	public float height(){
		return this.ArticleHeight;
	}
	
	public void setShareGuideListener(ShareGuideListener shareGuideListener) {
	}

	/**
	 * Must be called before the page can trigger NewsCollect.
	 */
	public void setNewsCollectListener(
			NewsCollectListener newsCollectListener) {
		this.newsCollectListener = newsCollectListener;
	}

	/**
	 * Implemented by the host to collect the current article when the page calls NewsCollect.
	 */
	public interface NewsCollectListener {
		void CollectNews();
	}

	public interface ShareGuideListener {
		void shareGuide();
	}

}
