/*
 * Sets up process-wide services when the app starts and keeps shared state that other classes read
 * through static fields or getInstance(). onCreate runs a fixed sequence: it stores the instance
 * and device id, builds the Umeng share and login services, creates the preference, data, cache
 * and theme controllers, then loads saved modes into public fields and configures image loading,
 * package info, push, the video player and online config. Anything that touches
 * mPreferenceController must run after initControllers, which is why the order in onCreate
 * matters. Several setters update a field and persist the same value through PreferenceController.
 * The Umeng custom-message handler either asks the server whether pull mode should be on or posts
 * its own notification for a pushed news item, deduplicated by PushNewsDao.
 */
package com.gallador.mobile.topnews;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.gallador.mobile.topnews.api.ADApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.controller.CacheController;
import com.gallador.mobile.topnews.controller.DataController;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.db.SQLHelper;
import com.gallador.mobile.topnews.db.dao.PushNewsDao;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.receiver.NotificationBroadcastReceiver;
import com.gallador.mobile.topnews.receiver.XiaomiPushMessageReceiver;
import com.gallador.mobile.topnews.theme.AppTheme;
import com.gallador.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.vov.vitamio.Vitamio;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONObject;

public class NewsApplication extends Application {

    /**
     * Assigned in initPush; setPushMode calls enable() on it, so setPushMode must not run before
     * onCreate has reached initPush.
     */
    public PushAgent mPushAgent;

    /**
     * Filled by getMarketName from the UMENG_CHANNEL meta-data entry, and reset to an empty string
     * when the package lookup fails.
     */
    public static String sMarketName = "";

    /**
     * Set by initPackageInfo; stays 0 (and sVersionName stays null) if the package lookup throws.
     */
    public static int sVersionCode;

    public static String sVersionName;

    private AppTheme mAppTheme;

    private DataController mDataController;

    private PreferenceController mPreferenceController;

    private CacheController mCacheController;

    /**
     * The login service gets a Sina SSO handler in onCreate; the share service is created under a
     * separate descriptor with the SOCIAL request type.
     */
    public static UMSocialService umSocialService_login;
    public static UMSocialService umSocialService_Share;

    /**
     * 上次启动应用的时间
     **/
    private static Date createTime;

    /**
     * 播放的视频URL
     **/
    public static String playUrl;

    /**
     * Ad lists held on the application object so they outlive any single screen; this class only
     * creates them and never fills or reads them.
     */
    public List<Object> refershlistAd = new ArrayList<Object>();

    public List<Object> refershlistAd2 = new ArrayList<Object>();

    public List<Object> refershlistAd3 = new ArrayList<Object>();
    public List<Object> refershContentBDAd = new ArrayList<Object>();// 百度内容页广告
    public List<Object> refershContentJDAd = new ArrayList<Object>();// 京东内容页广告

    public List<Object> refershListGalladorAd = new ArrayList<Object>();// 精选列表贴学广告
    public List<Object> refershListGalladorRefAd = new ArrayList<Object>();// 刷新列表贴学广告
    public List<Object> refershListGalladorContentBigAd = new ArrayList<Object>();// 大图贴学内容页广告
    public List<Object> refershListGalladorContentSmallAd = new ArrayList<Object>();

    public static String getPlayUrl() {
        return playUrl;
    }

    public static void setPlayUrl(String url) {
        NewsApplication.playUrl = url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first so getInstance() returns this object and the IMEI is available to
        // everything initialised afterwards.
        init();

        umSocialService_Share = UMServiceFactory.getUMSocialService(
                "com.umeng.share", RequestType.SOCIAL);
        umSocialService_login = UMServiceFactory
                .getUMSocialService("com.umeng.login");
        umSocialService_login.getConfig().setSsoHandler(new SinaSsoHandler());

        // Creates the controllers; initDayNightModel, initifEssence, initPicMode, initPushMode,
        // initVideo and saveCreateTime all dereference mPreferenceController, so moving any of
        // them above this line throws a NullPointerException.
        initControllers();
        initUserLogin();
        initGalladorSplashAd();

        initDayNightModel();

        initifEssence();

        initPicMode();

        initImageLoader(getApplicationContext());

        initPackageInfo();

        getMarketName();

        // Installs the Umeng message handler; initPushMode afterwards only reads the stored flag
        // and does not register anything.
        initPush();

        initXiaomiPush();

        initPushMode();

        // vitamio播放器
        initVideo();

        initOnLineConfig();

        saveCreateTime();

    }

    /**
     * Runs on every start and forces both the field and the stored preference to false, so a value
     * saved earlier through setIfEssence does not survive a restart.
     */
    private void initifEssence() {
        ifEssence = false;
        mPreferenceController.setifEssence(false);
    }

    /**
     * Persists the value only; the public ifEssence field is left as it was.
     */
    public void setIfEssence(boolean ifEssence) {
        mPreferenceController.setifEssence(ifEssence);
    }

    /**
     * The initialiser value true is overwritten with false by initifEssence during onCreate.
     */
    public boolean ifEssence = true;

    /**
     * 在线参数配置
     */
    private void initOnLineConfig() {
        // Also called at the start of every custom push message, so each one triggers a fresh pull
        // of the online parameters.
        OnlineConfigAgent.getInstance().updateOnlineConfig(
                getApplicationContext());
    }

    private void initVideo() {
        try {
            // The raw resource is looked up by name; getIdentifier returns 0 when no resource
            // named libarm exists. If initialize throws, the catch skips setFirstDecoder(false),
            // leaving that preference unchanged.
            Vitamio.initialize(getApplicationContext(),
                    getResources().getIdentifier("libarm", "raw", getPackageName()));
            getPreferenceController().setFirstDecoder(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCreateTime() {
        mPreferenceController.saveCreateTime();
    }

    private void initPushMode() {
        // Cached once at start; the push handler below reads and writes the preference directly,
        // so a server-driven change is not reflected in pushMode until the next start or a
        // setPushMode call.
        pushMode = mPreferenceController.isEnablePullMode();
    }

    public boolean ifThirdPlatLogin = false;

    private void initPush() {
        mPushAgent = PushAgent.getInstance(this);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            // Overridden with an empty body and no super call, so notification-type messages get
            // no handling from this handler.
            @Override
            public void dealWithNotificationMessage(Context arg0, UMessage arg1) {
            }

            @Override
            public void dealWithCustomMessage(
                    final Context context,
                    final com.umeng.message.entity.UMessage msg) {

                Log.v("123", "1");
                initOnLineConfig();

                UmengListener umengListener = new UmengListener();
                umengListener.pushUmengNum(context);

                Log.v("123", "2");
                if (!mPreferenceController.isEnablePullMode()) {

                    String pushconfig = OnLineConfigs
                            .getInstance(getApplicationContext())
                            .getPushConfigs();
                    // The online config string is split on the pipe character and only its first
                    // field gates the request; for example, "true|x" sends the request and
                    // "false|x" sends nothing.
                    String[] arrPush = pushconfig.split("\\|");
                    if (arrPush[0].equals("true")) {
                        // 拉取开关默认开，才请求网络
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // ok - 是否 ok数据完整
                                String ok = JSONUtils.getString(response,
                                        "ok", "");
                                // The stored mode changes only when the response carries ok equal
                                // to "true"; then a msg of "true" enables pull mode and any other
                                // value, including a missing one, disables it.
                                if (ok.equals("true")) {
                                    // 是否拉取新闻
                                    String mode = JSONUtils.getString(
                                            response, "msg", "");
                                    if (mode.equals("true")) {
                                        mPreferenceController
                                                .saveEnablePullMode(true);
                                    } else {
                                        mPreferenceController
                                                .saveEnablePullMode(false);
                                    }
                                }
                            }

                        };
                        // Network errors are ignored, so a failed request leaves the stored pull
                        // mode exactly as it was.
                        Response.ErrorListener errorlistener = new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                            }
                        };
                        // Identifies the device to the server with the push registration id kept
                        // by BaseRegistrar.
                        UserApi.getPushConfig(BaseRegistrar.getRegistrationId(getApplicationContext()), listener, errorlistener);
                    }

                } else {
                    // The message extras carry NewsId, NewsTitle, ContentType and url; the same
                    // keys are copied into the intents below.
                    Map<String, String> value = msg.extra;
                    String NewsId = value.get("NewsId");

                    PushNewsDao pushNewsDao = new PushNewsDao(context);
                    // Records the id before posting so a repeated delivery of the same NewsId is
                    // dropped and only the first one produces a notification.
                    if (!pushNewsDao.hasData(NewsId)) {
                        pushNewsDao.add(NewsId);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        // Appending an empty string turns a missing title into the text "null"
                        // instead of passing null.
                        builder.setContentTitle(value.get("NewsTitle") + "");
                        builder.setContentText(msg.custom);
                        builder.setSmallIcon(R.drawable.notice_icon);

                        // Above API 11, clicks and dismissals both go to
                        // NotificationBroadcastReceiver; on older versions a click opens
                        // UmengPushNotificationActivity directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            // Seconds since the epoch, used both as the notification id and as the
                            // "type" extra on both intents. For example, 1500000000500 ms gives
                            // 1500000000; two messages arriving within the same second share an
                            // id, so the later one replaces the earlier one.
                            int type = (int) (System.currentTimeMillis() / 1000);
                            Intent intent_click = new Intent(context,
                                    NotificationBroadcastReceiver.class);
                            intent_click
                                    .setAction("notification_clicked");
                            intent_click.putExtra("type", type);
                            intent_click.putExtra("Title",
                                    value.get("NewsTitle"));
                            intent_click.putExtra("Id", value.get("NewsId"));
                            intent_click.putExtra("ContentType",
                                    value.get("ContentType"));
                            intent_click.putExtra("url", value.get("url"));
                            intent_click.putExtra(
                                    "EXTRA_KEY_MSG",
                                    msg.getRaw().toString());
                            // A random request code keeps each PendingIntent separate. Intent
                            // matching ignores extras, so a shared request code with
                            // FLAG_UPDATE_CURRENT would rewrite the extras of notifications
                            // already showing.
                            PendingIntent pendingIntentClick = PendingIntent
                                    .getBroadcast(
                                            context,
                                            UUID.randomUUID().hashCode(),
                                            intent_click,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            Intent intent_cancelclick = new Intent(context,
                                    NotificationBroadcastReceiver.class);
                            intent_cancelclick
                                    .setAction("notification_cancelled");
                            intent_cancelclick.putExtra("type", type);
                            intent_cancelclick
                                    .putExtra(
                                            "EXTRA_KEY_MSG",
                                            msg.getRaw().toString());
                            PendingIntent pendingIntentCancel = PendingIntent
                                    .getBroadcast(
                                            context,
                                            UUID.randomUUID().hashCode(),
                                            intent_cancelclick,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            Uri soundUri = RingtoneManager
                                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            builder.setSound(soundUri);
                            builder.setContentIntent(pendingIntentClick);
                            builder.setDeleteIntent(pendingIntentCancel);
                            // The notification disappears when tapped; dismissing it by swipe
                            // still fires the delete intent.
                            builder.setAutoCancel(true);

                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            manager.notify(type, builder.build());
                        } else {
                            Intent intent = new Intent(context,
                                    UmengPushNotificationActivity.class);
                            intent.putExtra("Title", value.get("NewsTitle"));
                            intent.putExtra("Id", value.get("NewsId"));
                            intent.putExtra("ContentType",
                                    value.get("ContentType"));
                            intent.putExtra("url", value.get("url"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 200, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            builder.setContentIntent(pendingIntent);

                            NotificationManager manager = (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            android.app.Notification mNotification = builder
                                    .build();
                            // Assigning defaults and flags directly replaces whatever the builder
                            // set, leaving only the default sound and auto-cancel.
                            mNotification.defaults = android.app.Notification.DEFAULT_SOUND;
                            mNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
                            // The notification id comes from the clock as in the other branch;
                            // messageNotificationID is incremented but is not used as an id.
                            int id = (int) (System.currentTimeMillis() / 1000);
                            manager.notify(id, mNotification);
                            messageNotificationID++;
                        }
                    }
                }

            }

            @Override
            public android.app.Notification getNotification(Context context,
                                                            com.umeng.message.entity.UMessage msg) {
                android.app.Notification mNotification = null;
                // builder_id 1 gets a custom RemoteViews layout; every other id falls back to the
                // library's default style.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        RemoteViews myNotificationView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView
                                .setTextViewText(R.id.notification_title,
                                        msg.title);
                        myNotificationView.setTextViewText(
                                R.id.notification_text, msg.text);
                        // getLargeIcon and getSmallIconId are inherited from UmengMessageHandler
                        // and resolve the icons from the message.
                        myNotificationView.setImageViewBitmap(
                                R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(
                                R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        mNotification = builder.build();
                        // Assigned on the built notification as well, so the custom layout is used
                        // whatever view the builder produced.
                        mNotification.contentView = myNotificationView;
                        break;
                    default:
                        // 其他builder_id使用默认通知样式
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    static int messageNotificationID = 1;

    public boolean pushMode;

    /**
     * Persists the choice and calls enable() on the Umeng agent for both true and false. Xiaomi
     * registration happens only here, and only when shouldInit reports a qualifying process.
     */
    public void setPushMode(boolean b) {
        pushMode = b;
        mPreferenceController.saveEnablePullMode(b);
        mPushAgent.enable();

        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
    }

    /**
     * Loaded from preferences by initPicMode during onCreate; setPicMode keeps the field and the
     * stored value in step.
     */
    public boolean picMode;

    public void initPicMode() {
        picMode = mPreferenceController.PicMode();
    }

    public void setPicMode(boolean b) {
        picMode = b;
        mPreferenceController.saveEnablePicMode(b);
    }

    /**
     * Never loaded from preferences in this class, so it starts false on each process start until
     * setGPRSMode is called; ifPublish behaves the same way.
     */
    public boolean GPRSMode;

    public void setGPRSMode(boolean b) {
        GPRSMode = b;
        mPreferenceController.saveEnableGPRSMode(b);
    }

    public boolean ifPublish;

    /**
     * Read from preferences by initDayNightModel; setDayNightModel persists only, so this field
     * changes only when initDayNightModel is called again.
     */
    public boolean isNightModel;

    private static NewsApplication sInstance;

    /**
     * 返回当前Application
     *
     * @return
     */
    public synchronized static NewsApplication getInstance() {
        // Returns the instance stored by init(); it is null before onCreate has run.
        return sInstance;
    }

    public void initDayNightModel() {
        isNightModel = mPreferenceController.isDarkMode();
    }

    public void setDayNightModel(boolean b) {

        mPreferenceController.saveDarkMode(b);
    }

    public void setIfPublish(boolean b) {
        ifPublish = b;
        mPreferenceController.saveEnableIfPublish(b);
    }

    public static String mPhoneIMEI = "";

    public AppException appException;

    /**
     * 检测网络3G网络 默认为false
     */
    public static boolean mNetIsMobile = false;

    public static boolean sRefershType = false;

    public static boolean sRefershLogin = false;

    public static boolean sRefershFirstIn = false;

    public static boolean ifFirstLoad = true;

    public static com.gallador.mobile.topnews.api.bean.SubjectBean mSubject;

    private void init() {
        sInstance = this;
        appException = new AppException();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without it the call throws and onCreate
        // stops here.
        mPhoneIMEI = telephonyManager.getDeviceId();
    }


    /**
     * Each controller is created once per process; the getters below return null until this has
     * run.
     */
    private void initControllers() {
        mPreferenceController = new PreferenceController(this);
        mDataController = new DataController(this);
        mCacheController = new CacheController(this);
        mAppTheme = new AppTheme(this);
    }

    public PreferenceController getPreferenceController() {
        return mPreferenceController;
    }

    public CacheController getCacheController() {
        return mCacheController;
    }

    public DataController getDataController() {
        return mDataController;
    }

    public AppTheme getAppTheme() {
        return mAppTheme;
    }

    public AppTheme.ThemeMode getCurrentTheme() {
        return getAppTheme().getTheme();
    }

    /**
     * 用户登录初始化
     */
    private void initUserLogin() {
        UserApi.Login(this);

    }


    /**
     * 贴学广告
     */
    private void initGalladorSplashAd() {
        ADApi.getGalladorSplashAd(this);
    }

    private SQLHelper sqlHelper;

    /**
     * 获取SQLiteHelper对象
     *
     * @return
     */
    public SQLHelper getSQLHelper() {
        // Created lazily on first use with the instance stored in init(), which is the same object
        // as this once onCreate has run.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(sInstance);
        }
        return sqlHelper;
    }

    /**
     * 关闭sqlite连接入口
     */
    @Override
    public void onTerminate() {
        // Closes the helper only if one was created. Android does not call onTerminate on real
        // devices, so this close runs only in emulated processes.
        if (sqlHelper != null)
            sqlHelper.close();
        super.onTerminate();
    }

    private void initPackageInfo() {
        PackageManager packageManager = getPackageManager();
        try {
            String packageName = getPackageName();
            // 初始化这两个值
            sVersionName = packageManager
                    .getPackageInfo(packageName, 0).versionName;
            sVersionCode = packageManager
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getMarketName() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            sMarketName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (final PackageManager.NameNotFoundException ex) {
            sMarketName = "";

            ex.printStackTrace();
        }
        return sMarketName;
    }

    /**
     * Returns an empty PackageInfo instead of null when the lookup fails, so callers can read
     * fields without a null check but get defaults such as versionCode 0.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    // Create global configuration and initialize ImageLoader with this
    // configuration
    private void initImageLoader(Context context) {
        // Loader threads run at NORM_PRIORITY - 2, i.e. 5 - 2 = 3. Only one size of each image is
        // kept in memory, disk cache files are named by MD5, and LIFO order serves the most
        // recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Must run before any ImageLoader.getInstance() call displays an image, since the loader
        // needs a configuration.
        ImageLoader.getInstance().init(config);
    }

    // 小米推送
    public static final String APP_ID = "YOUR_XIAOMI_APP_ID";

    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    private void initXiaomiPush() {

        // Every log call is discarded, so the Xiaomi SDK produces no log output through this
        // logger.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {

            }

            @Override
            public void log(String content) {

            }

        };
        Logger.setLogger(this, newLogger);
        // The handler is static and created only once; this method installs the logger but does
        // not register for Xiaomi push.
        if (handler == null) {
            handler = new XiaomiPushMessageReceiver.XiaomiPushHandler(getApplicationContext());
        }

    }

    /**
     * Returns true only when a qualifying foreground process is found. Any exception thrown during
     * the check is swallowed and yields the value reached so far, usually false.
     */
    public boolean shouldInit() {

        boolean isShould = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am
                    .getRunningAppProcesses();
            // 5.0+ 上通过 processState 判断前台进程
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                Field field = null;
                try {
                    // processState is not a public field, so it is read by reflection. If the
                    // lookup fails, field stays null, and the later getInt throws a
                    // NullPointerException that is caught only by the outer catch.
                    field = ActivityManager.RunningAppProcessInfo.class
                            .getDeclaredField("processState");
                } catch (Exception e) {
                    // ignore
                    e.printStackTrace();
                }
                if (processInfos != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                        // A process counts only when it is at foreground importance or higher, has
                        // importance reason code 0, and its reflected processState equals 2.
                        if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && info.importanceReasonCode == 0) {
                            int state = 0;
                            try {
                                state = field.getInt(info);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            if (state == 2) {
                                isShould = true;
                            }
                        }
                    }
                }

            } else {
                String mainProcessName = getPackageName();
                int myPid = android.os.Process.myPid();
                if (processInfos != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                        // On older versions the result is true only when this process's own entry
                        // has the package name, i.e. the code runs in the main process rather than
                        // in a secondary one.
                        if (info.pid == myPid) {
                            if (mainProcessName.equals(info.processName)) {
                                isShould = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
        return isShould;
    }

    /**
     * Returns null until initXiaomiPush has run during onCreate.
     */
    public static XiaomiPushMessageReceiver.XiaomiPushHandler getHandler() {
        return handler;
    }

    private static XiaomiPushMessageReceiver.XiaomiPushHandler handler = null;

}
