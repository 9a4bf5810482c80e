/*
 * Holds feature switches and ad placement numbers fetched from the Umeng online-config service.
 * getInstance builds one shared instance on its first call, and the constructor reads each remote
 * key once. It parses each string into a boolean, int or string field and falls back to a default
 * when the value is missing or unparsable. The getters then return these stored values. Later
 * getInstance calls only replace the stored Context and do not fetch again, so the values stay as
 * they were read at first construction.
 */
package com.gallador.mobile.topnews.config;

import android.content.Context;

import com.gallador.mobile.topnews.utils.StringUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 存放各种开关配置
 */
public class OnLineConfigs {
    /**
     * Shared instance, created lazily by getInstance and held in a static field from then on.
     */
    private static OnLineConfigs mInstance = null;
    //是否打开视频
    private boolean VideoOnOff = true;
    //是否在启动页显示广告
    private boolean StartPageOnOff = true;
    //是否在列表页显示广告
    private boolean ListPageOnOff = true;
    //是否在内容页显示广告
    private boolean ContentPageOnOff = true;
    //内容页的广告显示间隔
    private int ContentIntervalNum = 3;
    //列表页初始位置（开始显示广告时第几条新闻）
    private int ListStartPos = 6;
    //列表页广告显示间隔
    private int ListIntervalNum = 8;
    //发现广告显示位置
    private int ListDiscoverPos = 4;
    //打开新闻间隔
    private int OpenIntervalNum = 40;
    //关闭页数
    private int OpenCannelNum = 3;
    //是否开启在线广告
    private boolean GalladorADOnOff = false;
    //在线广告显示几率
    private int GalladorADChance = 50;
    //在线广告是屏幕上方
    private boolean GalladorADIsTop = false;
    //在线广告在内容页大图
    private boolean GalladorContentBigAD = false;
    //在线广告在内容页小图
    private boolean GalladorContentSmallAD = false;
    //推送信息配置
    private String PushConfigs = "true|5|15|30";
    //文章监听开关
    private boolean ArticleMonitorSwitch = true;
    //分享域名
    private String ShareHostUrl = "m.news.example";
    //扩展频道地址
    private String ExpandChannelUrl = "";
    //发文章条数
    private int PostArticleNum = 5;
    /**
     * Context last given to getInstance; the constructor uses it to query the remote parameters.
     */
    private Context context = null;

    /**
     * Queries every remote key first, then converts each string in a second pass. When a key is
     * missing, the defaults passed to the parse helpers decide the value, not the field
     * initializers. So StartPageOnOff and ListPageOnOff end up false even though their
     * initializers are true.
     */
    private OnLineConfigs(Context mContext) {
        context = mContext;
        String videoValue = OnlineConfigAgent.getInstance().getConfigParams(context, "VideoOnOff");
        String startPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "StartPageOnOff");
        String listPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListPageOnOff");
        String contentPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ContentPageOnOff");

        String listStartValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListStartPos");
        String listIntervalValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListIntervalNum");
        String listDiscoverValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListDiscoverPos");
        String contentIntervalNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ContentIntervalNum");

        String openIntervalNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "OpenIntervalNum");
        String OpenCannelNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "OpenCannelNum");

        String GalladorADOnOffValue = OnlineConfigAgent.getInstance().getConfigParams(context, "GalladorADOnOff");
        String GalladorADChanceValue = OnlineConfigAgent.getInstance().getConfigParams(context, "GalladorADChance");
        // The remote key is GalladorADTop, not the field name.
        String GalladorADIsTopValue = OnlineConfigAgent.getInstance().getConfigParams(context, "GalladorADTop");

        String GalladorContentBigADValue = OnlineConfigAgent.getInstance().getConfigParams(context, "GalladorContentBigAD");
        String GalladorContentSmallADValue = OnlineConfigAgent.getInstance().getConfigParams(context, "GalladorContentSmallAD");
        // The remote key is the singular PushConfig, while the field is PushConfigs.
        String PushConfigsValue = OnlineConfigAgent.getInstance().getConfigParams(context, "PushConfig");
        String ShareHostUrlValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ShareHostUrl");
        String ExpandChannelUrlValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ExpandChannelUrl");

        String articleMonitorSwitch = OnlineConfigAgent.getInstance().getConfigParams(context, "ArticleMonitorSwitch");
        String postArticleNum = OnlineConfigAgent.getInstance().getConfigParams(context, "PostArticleNum");

        this.VideoOnOff = StringParseBoolean(videoValue, true);
        this.StartPageOnOff = StringParseBoolean(startPageValue, false);

        this.ListPageOnOff = StringParseBoolean(listPageValue, false);
        this.ContentPageOnOff = StringParseBoolean(contentPageValue, true);

        // Numeric keys: a ListStartPos value of "6" parses to 6, while a missing or non-numeric
        // value such as "six" falls back to the default given here.
        this.ListStartPos = StringParseInt(listStartValue, 6);
        this.ListIntervalNum = StringParseInt(listIntervalValue, 8);
        this.ListDiscoverPos = StringParseInt(listDiscoverValue, 4);
        this.ContentIntervalNum = StringParseInt(contentIntervalNumValue, 3);

        this.OpenIntervalNum = StringParseInt(openIntervalNumValue, 40);
        this.OpenCannelNum = StringParseInt(OpenCannelNumValue, 3);

        this.GalladorADOnOff = StringParseBoolean(GalladorADOnOffValue, false);
        this.GalladorADChance = StringParseInt(GalladorADChanceValue, 50);
        this.GalladorADIsTop = StringParseBoolean(GalladorADIsTopValue, false);

        this.GalladorContentBigAD = StringParseBoolean(GalladorContentBigADValue, false);
        this.GalladorContentSmallAD = StringParseBoolean(GalladorContentSmallADValue, false);

        this.ArticleMonitorSwitch = StringParseBoolean(articleMonitorSwitch, true);
        this.PostArticleNum = StringParseInt(postArticleNum, 5);

        // String settings are replaced only by a non-empty remote value; otherwise the initializer
        // stays, so PushConfigs remains "true|5|15|30".
        if (!StringUtils.isEmpty(PushConfigsValue)) {
            this.PushConfigs = PushConfigsValue;
        }

        if (!StringUtils.isEmpty(ShareHostUrlValue)) {
            this.ShareHostUrl = ShareHostUrlValue;
        }
        if (!StringUtils.isEmpty(ExpandChannelUrlValue)) {
            this.ExpandChannelUrl = ExpandChannelUrlValue;
        }
    }

    /**
     * Only the text "true", in any letter case, gives true. Any other non-empty text, such as "1"
     * or "yes", gives false rather than the default. Only a value that StringUtils.isEmpty reports
     * as empty returns defaultvalue.
     */
    private boolean StringParseBoolean(String value, boolean defaultvalue) {
        boolean parsevalue = defaultvalue;
        //string转boolean
        if (!StringUtils.isEmpty(value)) {
            try {
                parsevalue = value.toLowerCase().equals("true") ? true : false;
            } catch (Exception e) {
                parsevalue = defaultvalue;
            }
        }
        return parsevalue;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, whitespace-padded or
     * non-numeric text, and the catch turns each of these into defaultvalue; for example " 8"
     * gives the default, not 8.
     */
    private int StringParseInt(String value, int defaultvalue) {
        int parsevalue = defaultvalue;
        //string转int
        try {
            parsevalue = Integer.parseInt(value);
        } catch (Exception e) {
            parsevalue = defaultvalue;
        }
        return parsevalue;
    }

    /**
     * The first call builds the instance with the given Context and reads all remote values. Every
     * later call only swaps the stored Context, so the remote values are never re-read by this
     * object.
     */
    public static OnLineConfigs getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new OnLineConfigs(mContext);
        } else {
            mInstance.context = mContext;
        }
        return mInstance;
    }

    /**
     * @return the videoOnOff
     */
    public boolean isVideoOnOff() {
        return VideoOnOff;
    }

    /**
     * @return the startPageOnOff
     */
    public boolean isStartPageOnOff() {
        // False when the remote key is missing or its value is not "true", despite the true
        // initializer.
        return StartPageOnOff;
    }

    /**
     * @return the listPageOnOff
     */
    public boolean isListPageOnOff() {
        // Also false when the remote key is missing, despite the true initializer.
        return ListPageOnOff;
    }

    /**
     * @return the contentPageOnOff
     */
    public boolean isContentPageOnOff() {
        return ContentPageOnOff;
    }

    /**
     * @return the listStartPos
     */
    public int getListStartPos() {
        return ListStartPos;
    }

    /**
     * @return the listIntervalNum
     */
    public int getListIntervalNum() {
        return ListIntervalNum;
    }

    /**
     * @return the listDiscoverPos
     */
    public int getListDiscoverPos() {
        return ListDiscoverPos;
    }

    /**
     * @return the contentIntervalNum
     */
    public int getContentIntervalNum() {
        return ContentIntervalNum;
    }

    /**
     * @return the openIntervalNum
     */
    public int getOpenIntervalNum() {
        return OpenIntervalNum;
    }

    /**
     * @return the openCannelNum
     */
    public int getOpenCannelNum() {
        return OpenCannelNum;
    }

    /**
     * @return the GalladorADOnOff
     */
    public boolean getGalladorADOnOff() {
        return GalladorADOnOff;
    }

    /**
     * @return the GalladorADChance
     */
    public int getGalladorADChance() {
        // Raw int from the remote value, 50 by default; no range check is applied here.
        return GalladorADChance;
    }

    /**
     * @return the GalladorADIsTop
     */
    public boolean getGalladorADIsTop() {
        return GalladorADIsTop;
    }

    /**
     * @return the GalladorContentBigAD
     */
    public boolean getGalladorContentBigAD() {
        return GalladorContentBigAD;
    }

    /**
     * @return the GalladorContentSmallAD
     */
    public boolean getGalladorContentSmallAD() {
        return GalladorContentSmallAD;
    }

    /**
     * Pipe-separated string as received and not split; callers must parse its fields.
     */
    public String getPushConfigs() {
        return PushConfigs;
    }

    /**
     * Returns the initializer value unless the remote ShareHostUrl was non-empty.
     */
    public String getShareHostUrl() {
        return ShareHostUrl;
    }

    public boolean isArticleMonitorSwitch() {
        return ArticleMonitorSwitch;
    }

    public int getPostArticleNum() {
        return PostArticleNum;
    }

    /**
     * Returns the initializer value unless the remote ExpandChannelUrl was non-empty.
     */
    public String getExpandChannelUrl() {
        return ExpandChannelUrl;
    }

}
