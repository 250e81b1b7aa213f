/*
 * Map provider settings: an int type picks the provider, and one nested holder per provider
 * carries that provider's credentials. Nothing here checks that the holder for the chosen type is
 * present, so a getter returns null for any holder the data left out.
 */
package com.obvalin.model.jungleworks;

/**
 * Which maps provider the fleet uses (1 HERE, 2 Google, 3 Mapbox) and each provider's keys.
 */
public class MapConfig {
    private int type;
    private JungleMap jungle_map;
    private HereMap here_map;
    private GoogleMap google_map;
    private MapBox map_box;

    public int getType() {
        return type;
    }

    public JungleMap getJungleMap() {
        return jungle_map;
    }

    public HereMap getHereMap() {
        return here_map;
    }

    public GoogleMap getGoogleMap() {
        return google_map;
    }

    public MapBox getMapBox() {
        return map_box;
    }

    public static class JungleMap {
        /**
         * Boxed, so an absent value stays null rather than 0; unboxing it without a null check
         * throws NullPointerException.
         */
        private Integer skip_cache;
        private String android_fm_key;

        public Integer getSkip_cache() {
            return skip_cache;
        }

        public String getAndroid_fm_key() {
            return android_fm_key;
        }
    }

    /**
     * Holds two credentials, an app id and an app code, both strings.
     */
    public static class HereMap {
        private String app_id;
        private String app_code;

        public String getAppId() {
            return app_id;
        }

        public String getAppCode() {
            return app_code;
        }
    }

    /**
     * Holds up to three Google credentials; none depends on the others being set.
     */
    public static class GoogleMap {
        private String client_id;
        private String signature;
        private String api_key;

        public String getClientId() {
            return client_id;
        }

        public String getSignature() {
            return signature;
        }

        public String getApiKey() {
            return api_key;
        }
    }

    /**
     * Holds a single access token string.
     */
    public static class MapBox {
        private String access_token;

        public String getAccessToken() {
            return access_token;
        }
    }
}
