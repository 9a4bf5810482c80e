/*
 * Event implementing the IEvent marker that carries the AppTheme.ThemeMode chosen at construction;
 * the final field keeps it fixed, getTheme returns it and toString renders it.
 */
package com.gallador.mobile.topnews.common.event;

import com.gallador.mobile.topnews.theme.AppTheme;

public class ThemeChangedEvent implements IEvent {

	private final AppTheme.ThemeMode mTheme;

	public ThemeChangedEvent(AppTheme.ThemeMode mTheme) {
		super();
		this.mTheme = mTheme;
	}

	public AppTheme.ThemeMode getTheme() {
		return mTheme;
	}

	@Override
	public String toString() {
		final StringBuilder mBuilder = new StringBuilder("ThemeChangedEvent{");
		mBuilder.append("mTheme=").append(mTheme);
		mBuilder.append('}');
		return mBuilder.toString();
	}

}
