/*
 * Gson target for the app settings reply: AppSettingsWrapper unpacks the "app_settings" object
 * into AppSettings, which exposes share texts, sharing and referral link metadata, OTP auto-read
 * values and drawer URLs. Most members are plain getters and setters, and the only derived value
 * is the OTP timeout, which arrives in seconds and leaves in milliseconds. Strings without an
 * initializer stay null when their key is missing, while the OTP sender id and prefix start as
 * empty strings.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class AppSettingsResponse {
    /**
     * Top-level shape of the settings reply; getAppSettings returns null when the JSON has no
     * "app_settings" key.
     */
    public static class AppSettingsWrapper {
        @SerializedName("app_settings")
        private AppSettings appSettings;

        public AppSettings getAppSettings() {
            return appSettings;
        }

        public void setAppSettings(AppSettings appSettings) {
            this.appSettings = appSettings;
        }

        public static class AppSettings {
            /**
             * Whole seconds, read through getOtpAutoReadTimeoutMillis; a missing key leaves 0,
             * which yields a timeout of 0 ms.
             */
            @SerializedName("otp_auto_read_timeout")
            private int otpAutoReadTimeout;

            /**
             * Subject and body for sharing the app itself; the pdp pair below has the same shape.
             */
            @SerializedName("app_share_subject")
            private String appShareSubject;
            @SerializedName("app_share_text")
            private String appShareText;

            @SerializedName("pdp_share_subject")
            private String pdpShareSubject;
            @SerializedName("pdp_share_text")
            private String pdpShareText;

            /**
             * Title, description and image URL of the app sharing link, mirrored by the three
             * referral_link fields below; each stays null when its key is absent.
             */
            @SerializedName("app_sharing_link_title")
            private String appSharingLinkTitle;
            @SerializedName("app_sharing_link_description")
            private String appSharingLinkDescription;
            @SerializedName("app_sharing_link_image_url")
            private String appSharingLinkImageUrl;
            @SerializedName("referral_link_title")
            private String referralLinkTitle;
            @SerializedName("referral_link_description")
            private String referralLinkDescription;
            @SerializedName("referral_link_image_url")
            private String referralLinkImageUrl;

            /**
             * Initialized so that a reply without otp_sender_id yields an empty string rather than
             * null.
             */
            @SerializedName("otp_sender_id")
            private String otpSenderId = "";

            /**
             * Same empty-string default as otpSenderId, kept when otp_prefix_message is absent.
             */
            @SerializedName("otp_prefix_message")
            private String otpPrefixMessage = "";

            /**
             * A primitive with a false default, so an absent show_redeem key reads as false.
             */
            @SerializedName("show_redeem")
            private boolean showRedeem = false;

            /**
             * Pages the drawer's Health articles and Emergency entries show; null when absent.
             */
            @SerializedName("health_articles_url")
            private String healthArticlesUrl;
            @SerializedName("emergency_url")
            private String emergencyUrl;

            public String getHealthArticlesUrl() {
                return healthArticlesUrl;
            }

            public String getEmergencyUrl() {
                return emergencyUrl;
            }

            /**
             * Seconds times 1000; for example, 30 becomes 30000. The product is formed in int and
             * only then widened to long, so it stays exact only up to 2147483 seconds.
             */
            public long getOtpAutoReadTimeoutMillis() {
                return otpAutoReadTimeout * 1000;
            }


            public String getOtpPrefixMessage() {
                return otpPrefixMessage;
            }

            public void setOtpPrefixMessage(String otpPrefixMessage) {
                this.otpPrefixMessage = otpPrefixMessage;
            }



            public String getOtpSenderId() {
                return otpSenderId;
            }

            public String getPdpShareText() {
                return pdpShareText;
            }

            public String getPdpShareSubject() {
                return pdpShareSubject;
            }

            public String getAppShareText() {
                return appShareText;
            }

            public String getAppShareSubject() {
                return appShareSubject;
            }

            public String getAppSharingLinkTitle() {
                return appSharingLinkTitle;
            }

            public String getAppSharingLinkDescription() {
                return appSharingLinkDescription;
            }

            public String getAppSharingLinkImageUrl() {
                return appSharingLinkImageUrl;
            }

            public String getReferralLinkTitle() {
                return referralLinkTitle;
            }

            public String getReferralLinkDescription() {
                return referralLinkDescription;
            }

            public String getReferralLinkImageUrl() {
                return referralLinkImageUrl;
            }

            /**
             * Takes seconds, the same unit as otp_auto_read_timeout in the JSON.
             */
            public void setOtpAutoReadTimeout(int otpAutoReadTimeout) {
                this.otpAutoReadTimeout = otpAutoReadTimeout;
            }

            public void setShowRedeem(boolean showRedeem) {
                this.showRedeem = showRedeem;
            }

            public void setOtpSenderId(String otpSenderId) {
                this.otpSenderId = otpSenderId;
            }

            public void setPdpShareSubject(String pdpShareSubject) {
                this.pdpShareSubject = pdpShareSubject;
            }

            public void setPdpShareText(String pdpShareText) {
                this.pdpShareText = pdpShareText;
            }

            public void setAppSharingLinkTitle(String appSharingLinkTitle) {
                this.appSharingLinkTitle = appSharingLinkTitle;
            }

            public void setAppSharingLinkDescription(String appSharingLinkDescription) {
                this.appSharingLinkDescription = appSharingLinkDescription;
            }

            public void setAppSharingLinkImageUrl(String appSharingLinkImageUrl) {
                this.appSharingLinkImageUrl = appSharingLinkImageUrl;
            }

            public void setReferralLinkTitle(String referralLinkTitle) {
                this.referralLinkTitle = referralLinkTitle;
            }

            public void setReferralLinkDescription(String referralLinkDescription) {
                this.referralLinkDescription = referralLinkDescription;
            }

            public void setReferralLinkImageUrl(String referralLinkImageUrl) {
                this.referralLinkImageUrl = referralLinkImageUrl;
            }
        }
    }
}
