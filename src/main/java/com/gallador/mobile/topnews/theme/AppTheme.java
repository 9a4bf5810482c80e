/*
 * Holds the app's current light or dark theme name, backed by a fixed map from name to style
 * resource. At construction the dark-mode preference picks the initial name. Every later switch
 * writes the preference back and posts a ThemeChangedEvent on the default EventBus. Activities
 * call applyTheme, which must run before their views are inflated for the style to take effect.
 */
package com.gallador.mobile.topnews.theme;

import android.app.Activity;

import com.mcxiaoke.next.utils.StringUtils;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用主题
 */
public class AppTheme {
    private NewsApplication mApp;
    private String mName;
    private Map<String, ThemeMode> mMap;

    public AppTheme(NewsApplication appContext) {
        mApp = appContext;
        initThemes();
    }

    private void initThemes() {
		// Each mode pairs its name with the style that applyTheme passes to setTheme.
		ThemeMode lightTheme = new ThemeMode(ThemeMode.LIGHT, R.style.DayTheme);
        ThemeMode darkTheme = new ThemeMode(ThemeMode.DARK, R.style.NightTheme);

        Map<String, ThemeMode> map = new HashMap<String, ThemeMode>(5);
        map.put(lightTheme.name, lightTheme);
        map.put(darkTheme.name, darkTheme);

        mMap = Collections.unmodifiableMap(map);
        // loadTheme needs the map filled first, and because mName is still null its switchTheme
        // call always succeeds, so construction also saves the preference and posts an event.
        loadTheme();
    }

    private void loadTheme() {
        boolean isDarkMode = NewsApplication.getInstance().getPreferenceController().isDarkMode();
        if(isDarkMode){
			switchTheme(ThemeMode.DARK);
		}else{
			switchTheme(ThemeMode.LIGHT);
		}
    }

    private void notifyThemeChanged() {
        EventBus.getDefault().post(new ThemeChangedEvent(getTheme()));
    }

    private void saveTheme() {

        NewsApplication.getInstance().getPreferenceController().saveDarkMode(isDarkMode());
    }

    public void applyTheme(Activity activity) {
        activity.setTheme(getThemeId());
    }

    public NewsApplication getApp() {
        return mApp;
    }

    public ThemeMode getTheme() {
        return mMap.get(mName);
    }

    public int getThemeId() {
        return getTheme().id;
    }

    public String getThemeName() {
        return mName;
    }

    public boolean isDarkMode() {
        // Compares against the same literal as ThemeMode.DARK, so only the dark entry counts as
        // dark.
        return "dark".equals(mName);
    }

    public boolean switchTheme(String name) {
        // Switching to the current name is a no-op that returns false, with nothing saved or
        // posted.
        if (StringUtils.nullSafeEquals(this.mName, name)) {
            return false;
        }
        mName = name;
        saveTheme();
        notifyThemeChanged();
        return true;
    }

    public boolean toggleTheme() {
        // Any name other than light switches to light.
        if (ThemeMode.LIGHT.equals(mName)) {
            return switchTheme(ThemeMode.DARK);
        } else {
            return switchTheme(ThemeMode.LIGHT);
        }
    }

    /**
     * A theme name paired with the style resource id handed to Activity.setTheme.
     */
    public static class ThemeMode {
        public static final String LIGHT = "light";
        public static final String DARK = "dark";

        public final int id;
        public String name;

        public ThemeMode(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ThemeMode{");
            sb.append("name='").append(name).append('\'');
            sb.append(", id=").append(id);
            sb.append('}');
            return sb.toString();
        }
    }

}
