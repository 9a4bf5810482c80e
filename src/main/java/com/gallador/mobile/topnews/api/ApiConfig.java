/*
 * Holds the server endpoint URLs as compile-time string constants, each built by appending a path
 * to one private base address, so moving the server means changing only API_URL_BASE_REQUEST for
 * these constants.
 */
package com.gallador.mobile.topnews.api;

public class ApiConfig {
	
	/**
	 * ADApi's list and splash ad requests spell out the same host and path prefix as literals
	 * rather than using this base, so a change here does not move them.
	 */
	private final static String API_URL_BASE_REQUEST 				= "https://api.newsfeed.example/ttapi/";

	/**
	 * Most endpoints end in ? or /? so a caller can append an encoded query string directly; for
	 * example API_URL_GET_NEWSLIST plus page=2 gives the base followed by List/?page=2.
	 */
	public final static String API_URL_GET_NEWSLIST					= API_URL_BASE_REQUEST + "List/?";					// 获取新闻列表


	public final static String API_URL_GET_CHANNELLIST				= API_URL_BASE_REQUEST + "ChannelList?";				//获取频道列表
	public final static String API_URL_GET_NEWSDETAIL				= API_URL_BASE_REQUEST + "ArtDetailed?";				//获取新闻详情
	public final static String API_URL_GET_NEWSCOMMENT				= API_URL_BASE_REQUEST + "MoreArtCmtList?";			//获取热门评论列表
	public final static String API_URL_GET_SEARCH					= API_URL_BASE_REQUEST + "SearchTag?";				//获取搜索信息
	public final static String API_URL_PUSH_UPDATE					= API_URL_BASE_REQUEST + "UpdateNotice?";				//上传推送id信息
	public final static String API_URL_PUSH_CONFIG					= API_URL_BASE_REQUEST + "NoticeConfig?"; 				//获取服务器推送信息
	public final static String API_URL_GET_CLIENTCFT				= API_URL_BASE_REQUEST + "CheckClientCfg?";            //获取服务器配置文件
	public final static String API_URL_GET_MORERELATION				= API_URL_BASE_REQUEST + "GetMoreRelation?";				//获取更多推荐操作
	public final static String API_URL_GET_DIALOGTIPS				= API_URL_BASE_REQUEST + "DialogTips?";					//获取首页弹出对话框信息
	public final static String URL_MESSAGE_Count_REQUEST			= API_URL_BASE_REQUEST + "CheckTips/?";					//获取消息个数信息


	/**
	 * These three logging endpoints also end in ?, like the fetch endpoints; how they are sent is
	 * up to the code that uses them.
	 */
	public final static String API_URL_POST_EXPOSURE				= API_URL_BASE_REQUEST + "Log_articleExposure?"; 		//post推荐接口用户数据收集意向不推荐
	public final static String API_URL_POST_ARTICLE					= API_URL_BASE_REQUEST + "Log_articleInteractive?"; 	//post推荐接口用户数据收集扩散
	public final static String API_URL_POST_VIEW					= API_URL_BASE_REQUEST + "Log_viewArticle?"; 			//post推荐接口用户数据收集图集和视频

	
	/****用户相关:start****/
	public final static String API_URL_USER_ACTION					= API_URL_BASE_REQUEST + "Notify/";
	/**
	 * Registration, login and logout end in /? while third-party login and the mobile check end in
	 * plain ?; keep each ending when editing so appended queries still land in the right place.
	 */
	public final static String API_URL_USER_Register				= API_URL_BASE_REQUEST + "Reg/?";						//注册
	public final static String API_URL_USER_LOGIN					= API_URL_BASE_REQUEST + "Login/?";						//登录
	public final static String API_URL_USER_UpdatePhoto				= API_URL_BASE_REQUEST + "UpdateAvatar/?";				//上传头像
	public final static String API_URL_USER_UpdateSign				= API_URL_BASE_REQUEST + "UpdateSignature/?";			//上传个人签名
	public final static String API_URL_USER_UpdateNick				= API_URL_BASE_REQUEST + "UpdateNickName/?";			//上传个人昵称
	public final static String API_URL_USER_ReSetPwd				= API_URL_BASE_REQUEST + "ReSetPwd/?";				//重置密码
	public final static String API_URL_USER_SysMsgList				= API_URL_BASE_REQUEST + "SysMsgList/?";				//系统消息列表
	public final static String API_URL_USER_NoticeList				= API_URL_BASE_REQUEST + "MsgList/?";					//消息列表
	public final static String API_URL_PLATFORMLOGIN				= API_URL_BASE_REQUEST + "PlatformLogin?";				//第三方登录
	public final static String API_URL_CHECKMOBILEUSED				= API_URL_BASE_REQUEST + "checkMobileExist?"; 			//检验手机是否绑定其他账户
	public final static String API_URL_USER_NoticeDetail			= API_URL_BASE_REQUEST + "CommentDetail/?";				//消息详情
	/**
	 * API_URL_USER_NoticeDetail and API_URL_USER_ReplyList resolve to the identical
	 * CommentDetail/? URL, so both reach one server path and only the query a caller appends can
	 * differ.
	 */
	public final static String API_URL_USER_ReplyList				= API_URL_BASE_REQUEST + "CommentDetail/?";				//被评论的列表
	public final static String API_URL_GET_USER						= API_URL_BASE_REQUEST + "UserCreate?";					//获取用户信息
	/****用户相关:end****/
	
	/****用户验证相关:start****/
	public final static String API_URL_USER_IdentifyingCode			= API_URL_BASE_REQUEST + "IdentifyingCode/?";			//获取验证码
	/****用户验证相关:end****/
	
	/****用户对新闻曝光、扩散、不感兴趣、收藏相关:start****/
	public final static String API_URL_USER_OPT						= API_URL_BASE_REQUEST + "OptArt?";					//用户新闻操作:曝光、扩散、不感兴趣、收藏、收藏回退
	/**
	 * API_URL_USER_OPT covers several article actions in one endpoint, while dislike, share,
	 * collect and remove-collection also have their own endpoints here.
	 */
	public final static String API_URL_USER_DisLike					= API_URL_BASE_REQUEST + "Uninterested?";				//用户点击不感兴趣
	public final static String API_URL_USER_SHARENEWS				= API_URL_BASE_REQUEST + "ShareArt?";					//分享新闻
	public final static String API_URL_USER_COLLECTCONTENT			= API_URL_BASE_REQUEST + "CollectContent?";			//收藏新闻信息
	public final static String API_URL_USER_REMOVECOLLECTION		= API_URL_BASE_REQUEST + "RemoveCollection?";			//去除新闻收藏信息
	/****用户对新闻曝光、扩散、不感兴趣、收藏相关:end****/

	//精华
	public final static String API_URL_GET_ESSENCENEWSLIST          = API_URL_BASE_REQUEST + "EssenceArticleList/?";		//精华列表
	public final static String API_URL_GET_ESSENCEDETAILNEW			= API_URL_BASE_REQUEST + "EssenceDetailed?";			//精华内容详情
	/**
	 * Detailed? is a different path from ArtDetailed? used by API_URL_GET_NEWSDETAIL; the two
	 * constants are not interchangeable.
	 */
	public final static String API_URL_GET_NEWSDETAILNEW			= API_URL_BASE_REQUEST + "Detailed?";					//获取新闻详情
	public final static String API_URL_GET_PUSHDETAILNEW			= API_URL_BASE_REQUEST + "NoticeDetailed?";			//获取推送详情

	/****用户对评论的相关的反馈:start****/
	public final static String API_URL_USER_COMMEN					= API_URL_BASE_REQUEST + "PublishArtCmt?";				//发表评论
	public final static String API_URL_USER_COMMENTOPT				= API_URL_BASE_REQUEST + "DingArtCmt?";				//评论顶踩操作
	public final static String API_URL_USER_REPORT					= API_URL_BASE_REQUEST + "ReportAccusation?";			//用户举报
	public final static String API_URL_USER_Logout					= API_URL_BASE_REQUEST + "Logout/?";					//注销登录
	public final static String API_URL_GET_ArtCmtReplyList			= API_URL_BASE_REQUEST + "ArtCmtReplyList?"; 			//获得评论的回复


	/**
	 * The two own-ad URLs carry no trailing ? and ADApi passes them to Volley unchanged, so those
	 * requests go out without query parameters.
	 */
	public final static String API_URL_AD_TIEXUECONTENT_BIG			= API_URL_BASE_REQUEST + "MerlinDetailAdList";			//获取自家内容大图广告
	public final static String API_URL_AD_TIEXUECONTENT_SMALL		= API_URL_BASE_REQUEST + "MerlinDetailCurrentAdList";	//获取自家内容小图广告


}
