// Stand-in for the Baidu ads SDK's feed error codes (com.baidu.mobad.feeds.NativeErrorCode): not
// served by any registry.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
