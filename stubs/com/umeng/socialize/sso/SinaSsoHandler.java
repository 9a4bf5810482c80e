// Stand-in for the Umeng social SDK's Sina Weibo single-sign-on handler
// (com.umeng.socialize.sso.SinaSsoHandler): not served by any registry; sign-in services are not
// rebuilt, so it holds nothing.
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
