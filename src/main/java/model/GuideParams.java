/*
 * Builds the JSON that the local guide page receives, from common device values and one
 * permission's texts. Every builder call writes into a single JSONObject, and a key written later
 * replaces the same key written earlier. So whichever of setCommonParams, setPermission and merge
 * runs last wins for keys they share.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The parameters the local guide page (assets/index.html) receives through setParams: the common
 * device values and the permission to explain.
 */
public class GuideParams {
    private final JSONObject json;

    private GuideParams(JSONObject json) {
        this.json = json;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String toJson() {
        return json.toString();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setCommonParams(JSONObject common) {
            return put(common);
        }

        /**
         * A JSONException here is only printed, and the builder carries on with whatever keys it
         * had already stored.
         */
        public Builder setPermission(String appName, String guideContent, String language, int permissionType) {
            try {
                json.put("appName", appName);
                json.put("content", guideContent);
                json.put("language", language);
                json.put("type", permissionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder merge(GuideParams other) {
            return put(other.json);
        }

        /**
         * A null object adds nothing. Otherwise every key of values is copied over, replacing
         * existing ones.
         */
        private Builder put(JSONObject values) {
            if (values == null) {
                return this;
            }
            try {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, values.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public GuideParams build() {
            // The built params hold the builder's own JSONObject, so calls on the builder after
            // build also change what toJson returns.
            return new GuideParams(json);
        }
    }
}
