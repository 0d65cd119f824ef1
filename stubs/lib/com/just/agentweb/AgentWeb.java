/*
 * Stand-in for AgentWeb: puts a WebView into the given parent, loads the URL in it, and follows
 * the host's pause, resume and destroy.
 */
package com.just.agentweb;

import android.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder();
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(webView);
    }

    public static class AgentBuilder {
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * No progress bar is added, unlike the library's default indicator.
         */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = new WebView(parent.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            parent.addView(webView, layoutParams);
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            webView.destroy();
        }
    }
}
