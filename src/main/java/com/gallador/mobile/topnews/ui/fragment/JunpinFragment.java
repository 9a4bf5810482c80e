/*
 * Shows a web page in a WebView, loaded only once the fragment is both created and visible.
 * onCreateView marks the views as ready and calls lazyLoad. lazyLoad appends the current user's
 * token, or an empty one, to a configured URL and loads it. The chrome client drives the progress
 * bar and sets isLoadPage at 100 percent. After that, lazyLoad does nothing more; until then, a
 * later lazyLoad call loads the page again. The back key steps back through the WebView's own
 * history.
 */
package com.gallador.mobile.topnews.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.ui.BaseFragment;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

public class JunpinFragment extends BaseFragment {

    WebView pageDetail;

    private boolean isPrepared; // webview是否初始化
    private boolean isLoadPage = false;// 是否加载了

    ProgressBar mHtmlProgress;
    ImageView imageView_loading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.junpin_fragment, null);
        pageDetail = (WebView) view.findViewById(R.id.pageWebView);
        mHtmlProgress = (ProgressBar) view.findViewById(R.id.ss_htmlprogessbar);
        imageView_loading = (ImageView) view.findViewById(R.id.imageView_loading);
        // lazyLoad returns early until the views exist. Setting this first lets the call below
        // load at once if the fragment is already visible. A new WebView holds no page yet.
        isPrepared = true;
        isLoadPage = false;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Each condition alone stops the load: the views are not made yet, the fragment is not
        // visible, or the page has already reached full progress.
        if (!isPrepared || !isVisible || isLoadPage) {
            return;
        }
        imageView_loading.setVisibility(View.VISIBLE);

        // With no user, or a user without a token, the token stays empty, so the URL still ends
        // with "token=" and no value.
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }

        String url = OnLineConfigs.getInstance(mActivity).getExpandChannelUrl();
        // The token is joined straight onto the configured URL with no separator added. The
        // configured URL must therefore already end where a query parameter can follow.
        pageDetail.loadUrl(url + "token=" + token);
        pageDetail.getSettings().setUseWideViewPort(true);
        pageDetail.getSettings().setLoadWithOverviewMode(true);
        pageDetail.setInitialScale(100);
        pageDetail.clearCache(true);
        pageDetail.getSettings().setJavaScriptEnabled(true);
        pageDetail.setBackgroundColor(Color.TRANSPARENT);
        pageDetail.setVerticalScrollBarEnabled(false);
        pageDetail.setWebViewClient(new MyWebViewClient());
        pageDetail.setWebChromeClient(new MyWebChromeClient());
        pageDetail.requestFocus();
        pageDetail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isClick = false;
                // Only a back-key press while the WebView has history is consumed. Otherwise false
                // is returned, so the key event is left for other handlers.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK) && pageDetail.canGoBack()) {
                    pageDetail.goBack();
                    isClick = true;
                }
                return isClick;

            }
        });
    }

    @Override
    public String getFragmentTag() {
        return "JunpinFragment";
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 both loading views are hidden and the page counts as loaded, so later
            // lazyLoad calls return early. Below 100 the bar is shown again if hidden and takes
            // the new value.
            if (newProgress == 100) {
                mHtmlProgress.setVisibility(View.GONE);
                imageView_loading.setVisibility(View.GONE);
                isLoadPage = true;
            } else {
                if (mHtmlProgress.getVisibility() == View.GONE) {
                    mHtmlProgress.setVisibility(View.VISIBLE);
                }
                mHtmlProgress.setProgress(newProgress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load every link the page follows, so
            // navigation stays inside this fragment.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
