// Stand-in for the handmark pull-to-refresh library's label/drawable setter
// (com.handmark.pulltorefresh.library.ILoadingLayout): not served by any registry.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setLastUpdatedLabel(CharSequence label);
}
