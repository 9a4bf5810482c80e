// Stand-in for the Baidu ads SDK's feed request options (com.baidu.mobad.feeds.RequestParameters):
// not served by any registry.
package com.baidu.mobad.feeds;

public class RequestParameters {

    private final boolean confirmDownloading;

    private RequestParameters(Builder builder) {
        confirmDownloading = builder.confirmDownloading;
    }

    public static class Builder {
        private boolean confirmDownloading;

        public Builder confirmDownloading(boolean confirm) {
            confirmDownloading = confirm;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
