/*
 * Activity base that reacts to a ThemeChangedEvent, delivered on the main thread, by recreating
 * itself so the new theme is applied. Below Honeycomb, where recreate is unavailable, nothing
 * happens.
 */
package com.gallador.mobile.topnews.ui;

import android.os.Build;
import android.os.Bundle;

import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;

public class BaseThemedActivity extends BaseActivity {
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onEventMainThread(ThemeChangedEvent event) {
        event.getTheme();
        onThemeChanged();
    }

    protected void onThemeChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        }
    }
}
