/*
 * Gson model of the referral response: whether the user can refer, the related messages and the
 * sharing texts. Several getters are named differently from their JSON keys. isEligible reads
 * "active", getIneligibleMessage reads "status_message", getInviteMessage reads "message" and
 * getShareMessage reads "promotional_message".
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Referral program models
 */

public class ReferralModels {

    public static class ReferralInfo {
        /**
         * Null when referral_details is absent, and likewise socialSharingDetails when its key is
         * absent; check both before use.
         */
        @SerializedName("referral_details")
        private ReferralDetails referralDetails;

        @SerializedName("social_sharing_details")
        private SocialSharingDetails socialSharingDetails;

        public ReferralDetails getReferralDetails() {
            return referralDetails;
        }

        public SocialSharingDetails getSocialSharingDetails() {
            return socialSharingDetails;
        }


        public static class SocialSharingDetails {
            /**
             * All three texts stay null when their keys are missing.
             */
            @SerializedName("promotional_message")
            private String promotionalMessage;

            @SerializedName("email_subject")
            private String emailSubject;

            @SerializedName("share_url")
            private String shareUrl;

            public String getShareMessage() {
                return promotionalMessage;
            }

            public String getEmailSubject() {
                return emailSubject;
            }

            public String getShareUrl() {
                return shareUrl;
            }
        }

        public static class ReferralDetails {
            /**
             * Defaults to false, so a response without "active" makes isEligible false.
             */
            @SerializedName("active")
            private boolean active;

            @SerializedName("status_message")
            private String statusMessage;

            /**
             * 0 when the key is absent.
             */
            @SerializedName("faq_topic_id")
            private long faqTopicId;

            @SerializedName("message")
            private String message;

            public boolean isEligible() {
                return active;
            }

            public String getIneligibleMessage() {
                return statusMessage;
            }

            public long getFaqTopicId() {
                return faqTopicId;
            }

            public String getInviteMessage() {
                return message;
            }
        }
    }
}
