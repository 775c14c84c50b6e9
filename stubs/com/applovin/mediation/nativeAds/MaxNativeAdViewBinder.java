// Stand-in for the AppLovin MAX SDK's view binder (see README): a layout and the ids of its parts.
package com.applovin.mediation.nativeAds;

import android.view.View;

public class MaxNativeAdViewBinder {
    final View mainView;
    int titleTextViewId;
    int bodyTextViewId;
    int iconImageViewId;
    int mediaContentViewGroupId;
    int callToActionButtonId;
    int optionsContentViewGroupId;

    private MaxNativeAdViewBinder(View mainView) {
        this.mainView = mainView;
    }

    /**
     * This builder lacks some setters that the SDK's builder has, such as those for advertiser
     * text and star rating.
     */
    public static class Builder {
        private final MaxNativeAdViewBinder binder;

        public Builder(View mainView) {
            binder = new MaxNativeAdViewBinder(mainView);
        }

        public Builder setTitleTextViewId(int id) {
            binder.titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            binder.bodyTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            binder.iconImageViewId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            binder.mediaContentViewGroupId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            binder.callToActionButtonId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            binder.optionsContentViewGroupId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return binder;
        }
    }
}
