/*
 * Two-level cache held by the application. An in-memory map cache stores arbitrary objects, and a
 * disc cache under the .data directory stores JSON strings for news channels and ads. Memory-cache
 * writes, removes and clears, and disc-cache clears, go through one static lock; plain gets do not
 * take it. Channel and ad data are stored per typeId as raw JSON and parsed back into NewsBeanList
 * or GalladorADList on load.
 */
package com.gallador.mobile.topnews.controller;

import com.mcxiaoke.next.cache.DiscCache;
import com.mcxiaoke.next.cache.IDiscCache;
import com.mcxiaoke.next.cache.IMemoryCache;
import com.mcxiaoke.next.cache.MemoryCache;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.api.adbean.GalladorADList;
import com.gallador.mobile.topnews.api.bean.NewsBeanList;
import com.gallador.mobile.topnews.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheController {
    public static final String TAG = CacheController.class.getSimpleName();

    public static final boolean DEBUG = false;


    public static String COLUMNS_STATES_CACHE_KEY = "columns_states_cache.dat";
    public static String COLUMNS_DATA_CACHE_KEY = "columns_cache.dat";

    public static final String SUBSCRIBE_STATES_CACHE_KEY = "subscribe_states_cache.dat";


    /**
     * Static, so every CacheController instance serializes its writes and clears on the same lock.
     */
    private static final Object mLock = new Object();
    public static final String DISC_CACHE_DIR_NAME_DEFAULT = ".data";
    private IMemoryCache<String, Object> mMemoryCache;
    private DiscCache mDiscCache; // 磁盘缓存

    private NewsApplication mApp;

    public CacheController(NewsApplication mApp) {
        this.mApp = mApp;
        mMemoryCache = MemoryCache.mapCache();
        mDiscCache = new DiscCache(mApp, DISC_CACHE_DIR_NAME_DEFAULT, 2);
        DiscCache.setDebug(DEBUG);
    }

    public void clear() {
        synchronized (mLock) {
            mMemoryCache.clear();
        }
    }

    public void clearDiscCache() {
        synchronized (mLock) {
            mDiscCache.clear();
        }
    }

    public Object get(final String mKey) {
        // Reads without taking mLock, unlike put and remove.
        return mMemoryCache.get(mKey);
    }

    /**
     * Class.cast returns null for a missing key and throws ClassCastException if the stored object
     * is of another type.
     */
    public <T> T get(final String mKey, final Class<T> mClass) {
        return mClass.cast(mMemoryCache.get(mKey));
    }

    public Object put(final String mKey, final Object mObject) {
        synchronized (mLock) {
            return mMemoryCache.put(mKey, mObject);
        }
    }

    public Object remove(final String mKey) {
        synchronized (mLock) {
            return mMemoryCache.remove(mKey);
        }
    }

    public IDiscCache getDiscCache() {
        return mDiscCache;
    }

    public void saveColumnsDiscCache(int typeId, String mNewsList) {
        // Null or empty JSON is ignored, which leaves any earlier entry for this channel in place.
        if (!StringUtils.isEmpty(mNewsList)) {
            // For example, typeId 3 gives "news_channle_3"; the load and get methods below build
            // the same key.
            String mkey = "news_channle_" + typeId;
            getDiscCache().put(mkey, mNewsList);
        }
    }

    /**
     * Returns null when the entry is absent or empty, or when parsing fails. The catch also covers
     * JSONException, so that error is printed rather than thrown.
     */
    public NewsBeanList loadColumnsDiscCache(int typeId) throws JSONException {
        String mkey = "news_channle_" + typeId;
        try {
            String strjson = getDiscCache().get(mkey);
            if (StringUtils.isNotEmpty(strjson)) {
                JSONObject obj = new JSONObject(strjson);
                return NewsBeanList.parse(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored JSON text without parsing it.
     */
    public String getColumnsDiscCache(int typeId) {
        String mkey = "news_channle_" + typeId;
        return getDiscCache().get(mkey);
    }

    public void saveGalladorADDiscCache(int typeId, String mAdData) {
        if (!StringUtils.isEmpty(mAdData)) {
            // The key has no separator: typeId 5 gives "gallador_ad5". Keep it in sync with the two
            // readers below.
            String mkey = "gallador_ad" + typeId;
            getDiscCache().put(mkey, mAdData);
        }
    }

    public GalladorADList loadGalladorADDiscCache(int typeId) throws JSONException {
        String mkey = "gallador_ad" + typeId;
        try {
            String strjson = getDiscCache().get(mkey);
            if (StringUtils.isNotEmpty(strjson)) {
                JSONObject obj = new JSONObject(strjson);
                return GalladorADList.parse(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getGalladorADDiscCache(int typeId) {
        String mkey = "gallador_ad" + typeId;
        return getDiscCache().get(mkey);
    }

}
