/*
 * Keeps the app's settings and small saved states in one private SharedPreferences file, each
 * value under its own key, with the default given where it is read. Writes go through four put
 * helpers that use apply, so a read right after a save already sees the new value in memory while
 * the disk copy follows later. Timestamps are stored as wall-clock milliseconds and compared with
 * fixed intervals to decide when splash-ad and per-channel data are due again. The report limit
 * instead pushes its stored time a day forward.
 */
package com.gallador.mobile.topnews.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.common.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地设置与状态的存储（SharedPreferences）
 */
public class PreferenceController {

    /**
     * Every key lives in this one file; renaming it would make all stored settings read as their
     * defaults.
     */
    private static final String PREF_NAME = "topnews_preferences";

    /**
     * One day in milliseconds (86,400,000), used by addLastReportTime.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    // 频道列表的自动刷新间隔
    private static final long CHANNEL_DATA_UPDATE_INTERVAL = 10 * 60 * 1000L;
    // 闪屏广告数据的更新间隔
    private static final long SPLASH_AD_UPDATE_INTERVAL = 60 * 60 * 1000L;

    /**
     * These strings are what is stored on the device; changing one makes existing installs read
     * the default for that setting.
     */
    private static final String KEY_IF_ESSENCE = "ifEssence";
    private static final String KEY_FIRST_DECODER = "FirstDecoder";
    private static final String KEY_CREATE_TIME = "CreateTime";
    private static final String KEY_PULL_MODE = "EnablePullMode";
    private static final String KEY_PIC_MODE = "EnablePicMode";
    private static final String KEY_GPRS_MODE = "EnableGPRSMode";
    private static final String KEY_IF_PUBLISH = "EnableIfPublish";
    private static final String KEY_ACCOUNT_USER_INFO = "AccountUserInfo";
    private static final String KEY_ACCOUNT_USER_UPDATE = "LastAccountUserUpdate";
    private static final String KEY_ACCOUNT_USER_PHONE = "AccountUserPhone";
    private static final String KEY_SPLASH_AD_CONTENT = "GalladorSplashAdContent";
    private static final String KEY_SPLASH_AD_UPDATE = "GalladorSplashAdLastUpdateTime";
    private static final String KEY_GET_ONLINE_CONFIG = "IsGetOnlineConfigSetting";
    private static final String KEY_ONLINE_CONFIG_REQUEST = "OnlineConfigLastRequest";
    private static final String KEY_ONLINE_CONFIG = "OnlineConfigSetting";
    private static final String KEY_ONLINE_CONFIG_TIME = "OnlineConfigTime";
    private static final String KEY_LAST_REPORT_TIME = "LastReportTime";
    private static final String KEY_REPORT_COUNT = "ReportCount";
    private static final String KEY_IMAGE_ALERT_CLOSE = "ImageAlertClose";
    private static final String KEY_OPEN_APP_NUM = "OpenAppNum";
    private static final String KEY_OPEN_APP_CANCEL_NUM = "OpenAppCanelNum";
    private static final String KEY_OPEN_APP_OK = "OpenAppOK";
    private static final String KEY_SUB_TYPE = "SubType";
    /**
     * A prefix to which the channel id is appended, giving one key per channel, e.g.
     * "ChannelDataLastUpdateTime_3" for channel 3.
     */
    private static final String KEY_CHANNEL_UPDATE = "ChannelDataLastUpdateTime_";
    private static final String KEY_FIRST_DING = "FirstDing";
    private static final String KEY_FIRST_REFRESH = "FirstRefresh";
    private static final String KEY_NEWBIE_GUIDE = "ShowNewbieGuide";
    private static final String KEY_LIST_PLAY = "IsListPlay";

    private SharedPreferences mPreferences;

    public PreferenceController(NewsApplication mApp) {
        mPreferences = mApp.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background without reporting failure,
     * so the caller never blocks on storage.
     */
    private void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    private void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    // 精选
    public boolean isEssence() {
        return mPreferences.getBoolean(KEY_IF_ESSENCE, false);
    }

    public void setifEssence(boolean ifEssence) {
        putBoolean(KEY_IF_ESSENCE, ifEssence);
    }

    // 视频解码器是否尚未初始化
    public boolean isFirstDecoder() {
        // Defaults to true, so a fresh install counts as not yet initialised until
        // setFirstDecoder(false) is stored.
        return mPreferences.getBoolean(KEY_FIRST_DECODER, true);
    }

    public void setFirstDecoder(boolean firstDecoder) {
        putBoolean(KEY_FIRST_DECODER, firstDecoder);
    }

    // 启动应用的时间
    public void saveCreateTime() {
        putLong(KEY_CREATE_TIME, System.currentTimeMillis());
    }

    /**
     * Formats the saved start time as yyyy-MM-dd in the device's default time zone; before any
     * saveCreateTime it falls back to now, so the result is today's date. A new formatter per call
     * avoids sharing a SimpleDateFormat across threads.
     */
    public String getCreateTime() {
        return new SimpleDateFormat("yyyy-MM-dd").format(
                new Date(mPreferences.getLong(KEY_CREATE_TIME, System.currentTimeMillis())));
    }

    // 推送拉取模式
    public boolean isEnablePullMode() {
        return mPreferences.getBoolean(KEY_PULL_MODE, false);
    }

    public void saveEnablePullMode(boolean b) {
        putBoolean(KEY_PULL_MODE, b);
    }

    // 有图模式
    public boolean PicMode() {
        return mPreferences.getBoolean(KEY_PIC_MODE, true);
    }

    public void saveEnablePicMode(boolean b) {
        putBoolean(KEY_PIC_MODE, b);
    }

    public void saveEnableGPRSMode(boolean b) {
        putBoolean(KEY_GPRS_MODE, b);
    }

    public void saveEnableIfPublish(boolean b) {
        putBoolean(KEY_IF_PUBLISH, b);
    }

    // 夜间模式
    public boolean isDarkMode() {
        // Night mode and font size use keys from Constants rather than this class's own; night
        // mode is off by default.
        return mPreferences.getBoolean(Constants.DayNightModelKey, false);
    }

    public void saveDarkMode(boolean b) {
        putBoolean(Constants.DayNightModelKey, b);
    }

    // 正文字号：1 小，2 中，3 大
    public int getContentFontSize() {
        // Defaults to 2, the medium size.
        return mPreferences.getInt(Constants.FontModelKey, 2);
    }

    public void saveContentFontSize(int size) {
        putInt(Constants.FontModelKey, size);
    }

    // 用户信息（loginUserInfo的JSON）
    public String getAccountUserInfo() {
        return mPreferences.getString(KEY_ACCOUNT_USER_INFO, "");
    }

    public void saveAccountUserInfo(String info) {
        putString(KEY_ACCOUNT_USER_INFO, info);
    }

    public void saveLastAccountUserUpdate() {
        putLong(KEY_ACCOUNT_USER_UPDATE, System.currentTimeMillis());
    }

    public String getAccountUserPhone() {
        return mPreferences.getString(KEY_ACCOUNT_USER_PHONE, "");
    }

    public void saveAccountUserPhoneInfo(String phone) {
        putString(KEY_ACCOUNT_USER_PHONE, phone);
    }

    // 闪屏自有广告
    public boolean isGalladorSplashADDataNeedUpdate() {
        // True once at least an hour has passed since the last saved update. With nothing saved,
        // the stored 0 makes the difference the whole current time, so the first check is always
        // due. Example: saved at 10:00, a check at 10:59 gives false and one at 11:00 gives true.
        // A clock set back makes the difference negative and keeps the result false until the hour
        // is made up.
        return System.currentTimeMillis() - mPreferences.getLong(KEY_SPLASH_AD_UPDATE, 0)
                >= SPLASH_AD_UPDATE_INTERVAL;
    }

    public String getGalladorSplashAdContent() {
        return mPreferences.getString(KEY_SPLASH_AD_CONTENT, "");
    }

    public void saveGalladorSplashAdContent(String content) {
        putString(KEY_SPLASH_AD_CONTENT, content);
    }

    public void saveGalladorSplashAdLastUpdateTime() {
        putLong(KEY_SPLASH_AD_UPDATE, System.currentTimeMillis());
    }

    // 在线参数
    public boolean getIsGetOnlineConfigSetting() {
        // Defaults to true, so fetching the online config is on until false is stored under this
        // key.
        return mPreferences.getBoolean(KEY_GET_ONLINE_CONFIG, true);
    }

    /**
     * 0 when no request has been recorded, so the time since the last request is then the whole
     * current time.
     */
    public long getOnlineConfigLastRequest() {
        return mPreferences.getLong(KEY_ONLINE_CONFIG_REQUEST, 0);
    }

    public void saveOnlineConfigLastRequest() {
        putLong(KEY_ONLINE_CONFIG_REQUEST, System.currentTimeMillis());
    }

    public String getOnlineConfigSetting() {
        return mPreferences.getString(KEY_ONLINE_CONFIG, "");
    }

    public void saveOnlineConfigSetting(String config) {
        putString(KEY_ONLINE_CONFIG, config);
    }

    public void saveOnlineConfigTime() {
        putLong(KEY_ONLINE_CONFIG_TIME, System.currentTimeMillis());
    }

    // 举报：上次举报时间与当天次数
    public long getLastReportTime() {
        return mPreferences.getLong(KEY_LAST_REPORT_TIME, 0);
    }

    public void saveLastReportTime() {
        putLong(KEY_LAST_REPORT_TIME, System.currentTimeMillis());
    }

    // 达到当天上限时，把上次举报时间推后一天，当天余下的举报不再发送
    public void addLastReportTime() {
        // Adds DAY to the stored time rather than to now, so the block lasts until a day after the
        // last counted report; for example, a last report at 09:00 becomes 09:00 the next day.
        putLong(KEY_LAST_REPORT_TIME, getLastReportTime() + DAY);
    }

    public int getReportCount() {
        return mPreferences.getInt(KEY_REPORT_COUNT, 0);
    }

    public void addReportCount() {
        putInt(KEY_REPORT_COUNT, getReportCount() + 1);
    }

    public void resetReportCount() {
        putInt(KEY_REPORT_COUNT, 0);
    }

    // 非WiFi无图提示被拒绝的次数
    public int getImageAlertClose() {
        return mPreferences.getInt(KEY_IMAGE_ALERT_CLOSE, 0);
    }

    public void setImageAlertClose() {
        // Each call adds one refusal to the stored count, which starts from 0.
        putInt(KEY_IMAGE_ALERT_CLOSE, getImageAlertClose() + 1);
    }

    // 市场评分提示：打开次数（本次打开为第1次）、拒绝次数、是否已评分
    public int getOpenAppNum() {
        // Defaults to 1 so the first launch counts as the first open before anything is saved.
        return mPreferences.getInt(KEY_OPEN_APP_NUM, 1);
    }

    public void setOpenAppNum(int num) {
        putInt(KEY_OPEN_APP_NUM, num);
    }

    public int getOpenAppCanelNum() {
        return mPreferences.getInt(KEY_OPEN_APP_CANCEL_NUM, 0);
    }

    public void setOpenAppCanelNum(int num) {
        putInt(KEY_OPEN_APP_CANCEL_NUM, num);
    }

    public boolean getOpenAppOK() {
        return mPreferences.getBoolean(KEY_OPEN_APP_OK, false);
    }

    public void setOpenAppOK(boolean ok) {
        putBoolean(KEY_OPEN_APP_OK, ok);
    }

    // 专题关注：0 未选择，1 已关注，2 不再展示
    public int getSubType() {
        // 0, meaning no choice yet, until a type is saved.
        return mPreferences.getInt(KEY_SUB_TYPE, 0);
    }

    public void saveSubType(int type) {
        putInt(KEY_SUB_TYPE, type);
    }

    // 各频道列表的上次刷新时间
    public boolean isChannelDataNeedUpdate(int channelId) {
        // The per-channel version of the splash check, with a ten-minute interval; a channel never
        // stamped reads 0 and so is always due. Example: channel 2 stamped at 12:00 is due again
        // from 12:10.
        return System.currentTimeMillis() - mPreferences.getLong(KEY_CHANNEL_UPDATE + channelId, 0)
                >= CHANNEL_DATA_UPDATE_INTERVAL;
    }

    public void saveChannelDataLastUpdateTime(int channelId) {
        // Stamps the current time for this channel only; every other channel keeps its own time.
        putLong(KEY_CHANNEL_UPDATE + channelId, System.currentTimeMillis());
    }

    // 引导
    public boolean isFirstDing() {
        // The guide flags default to true, meaning not yet shown, until false is stored.
        return mPreferences.getBoolean(KEY_FIRST_DING, true);
    }

    public void setFirstDing(boolean b) {
        putBoolean(KEY_FIRST_DING, b);
    }

    public boolean isFirstRefresh() {
        return mPreferences.getBoolean(KEY_FIRST_REFRESH, true);
    }

    public void setFirstRefresh(boolean b) {
        putBoolean(KEY_FIRST_REFRESH, b);
    }

    public void saveShowNewbieGuide(boolean b) {
        putBoolean(KEY_NEWBIE_GUIDE, b);
    }

    // 视频列表内播放
    public void setIsListPlay(boolean b) {
        putBoolean(KEY_LIST_PLAY, b);
    }
}
