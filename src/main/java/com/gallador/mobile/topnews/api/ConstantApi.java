/*
 * Integer codes grouped by purpose (cache operations, vote and reply actions, news types and a
 * stored-vote progress counter), plus a WeChat app id.
 */
package com.gallador.mobile.topnews.api;

public class ConstantApi {

	/**
	 * Values repeat between groups; ADDTOCACHE and CACHEDETAIL_LOOPTIME_ZERO are both 0, so a code
	 * only has meaning within its own group.
	 */
	public final static int ADDTOCACHE						= 0;
	public final static int DELETETOCACHE 					= 1;
	public final static int LISTTOCACHE 					= 2;
	
	public final static int DINGNEWS 						= 11;
	public final static int STEPNEWS 						= 12;
	public final static int DINGREPLY 						= 13;
	public final static int STEPREPLY 						= 14;
	public final static int REPLYNEWS 						= 21;
	public final static int REPLYCOMMENT					= 22;
	
	public final static int NEWSTYPE_NEWS 					= 1;
	public final static int NEWSTYPE_TOPIC					= 2;
	
	public final static int CACHEDETAIL_LOOPTIME_ZERO 		= 0; //存入顶踩进度使用
	public final static int CACHEDETAIL_LOOPTIME_ONE 		= 1; //存入顶踩进度使用
	public final static int CACHEDETAIL_LOOPTIME_TWO 		= 2; //存入顶踩进度使用
	
	public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";	//微信appId

}
