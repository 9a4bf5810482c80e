// Stand-in for the Umeng social SDK's share platforms (com.umeng.socialize.bean.SHARE_MEDIA): not
// served by any registry. Only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QZONE
}
