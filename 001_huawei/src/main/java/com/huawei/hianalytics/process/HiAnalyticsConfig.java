/*
 * Holds one channel's collect URL, debug flag and UUID switch, and is made only through Builder
 * because the constructor is private. HiAnalyticsInstance reads config and enableUUID directly, so
 * both stay package-private and are set once in build.
 */
package com.huawei.hianalytics.process;

import com.huawei.hianalytics.config.AnalyticsConfig;
import com.huawei.hianalytics.util.HiAnalyticTools;

/**
 * Settings of one report channel: where its events are collected and whether a UUID goes with
 * them.
 */
public class HiAnalyticsConfig {
    final AnalyticsConfig config = new AnalyticsConfig();
    boolean enableUUID = true;

    private HiAnalyticsConfig() {
    }

    public static class Builder {
        /**
         * Stays null unless setCollectURL is called, and onReport sends nothing for a config whose
         * URL is null.
         */
        private String collectUrl = null;
        private boolean enableUUID = true;

        public Builder setCollectURL(String url) {
            collectUrl = url;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            enableUUID = enable;
            return this;
        }

        /**
         * Debug mode follows HiAnalyticTools.enableLog as it stands when the config is built.
         */
        public HiAnalyticsConfig build() {
            // Every call makes a new config, so one Builder can give several independent configs.
            HiAnalyticsConfig haConfig = new HiAnalyticsConfig();
            haConfig.config.setServerUrl(collectUrl);
            haConfig.config.setDebugMode(HiAnalyticTools.isLogEnabled());
            haConfig.enableUUID = enableUUID;
            return haConfig;
        }
    }
}
