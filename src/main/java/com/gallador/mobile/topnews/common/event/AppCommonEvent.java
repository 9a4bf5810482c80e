/*
 * Event object carrying only an int type code, set once in the constructor and exposed through
 * getType and through toString for logging.
 */
package com.gallador.mobile.topnews.common.event;

public class AppCommonEvent {

    public AppCommonEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        final StringBuilder mBuilder = new StringBuilder("AppCommonEvent{");
        mBuilder.append("mType=").append(mType);
        mBuilder.append('}');
        return mBuilder.toString();
    }

    private int mType;

}
