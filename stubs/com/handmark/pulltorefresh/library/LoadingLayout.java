// Part of the stand-in for the handmark pull-to-refresh library (not served by any registry): the
// header/footer row, built in code. Hidden until a pull; then it shows the pull or release label,
// and while refreshing the refreshing label with the loading drawable turning.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's LoadingLayout, which is abstract, inflates its header from layout resources
 * and has rotating and flipping subclasses, this one is concrete and always turns its image with
 * one fixed rotation.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ImageView mImage;
    private final TextView mLabel;
    private final TextView mSubLabel;
    private CharSequence mPullLabel = "";
    private CharSequence mRefreshingLabel = "";
    private CharSequence mReleaseLabel = "";
    private final RotateAnimation mRotate;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mImage = new ImageView(context);
        addView(mImage);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        mLabel = new TextView(context);
        mSubLabel = new TextView(context);
        mSubLabel.setVisibility(GONE);
        texts.addView(mLabel);
        texts.addView(mSubLabel);
        addView(texts);
        mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotate.setDuration(1000);
        mRotate.setRepeatCount(Animation.INFINITE);
        mRotate.setInterpolator(new LinearInterpolator());
        setVisibility(GONE);
    }

    /** Shown during a pull: the release label once the pull is past the threshold. */
    void pull(boolean pastThreshold) {
        setVisibility(VISIBLE);
        mLabel.setText(pastThreshold ? mReleaseLabel : mPullLabel);
    }

    void refreshing() {
        setVisibility(VISIBLE);
        mLabel.setText(mRefreshingLabel);
        mImage.startAnimation(mRotate);
    }

    void reset() {
        mImage.clearAnimation();
        setVisibility(GONE);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
