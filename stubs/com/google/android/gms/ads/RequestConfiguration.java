// Stand-in for com.google.android.gms.ads.RequestConfiguration (play-services-ads, not served).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** The global settings that every ad request carries. */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    final int tagForChildDirectedTreatment;
    final String maxAdContentRating;
    final List<String> testDeviceIds;

    RequestConfiguration(int tag, String rating, List<String> ids) {
        tagForChildDirectedTreatment = tag;
        maxAdContentRating = rating;
        testDeviceIds = ids;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(testDeviceIds);
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating).setTestDeviceIds(testDeviceIds);
    }

    /** Builds a configuration. */
    public static class Builder {
        private int tag = -1;
        private String rating = "";
        private List<String> ids = new ArrayList<>();

        /**
         * Any value is kept here; the library accepts only -1, 0 or 1 and ignores others with a
         * warning.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Any string is kept here; the library ignores ratings other than G, PG, T, MA or
         * unspecified.
         */
        public Builder setMaxAdContentRating(String rating) {
            this.rating = rating;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            this.ids = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tag, rating, ids);
        }
    }
}
