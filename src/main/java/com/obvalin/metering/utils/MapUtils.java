/*
 * Static helpers for map work: distances between two points in meters, kilometres or miles via the
 * platform's Location.distanceTo, and a reverse-geocoding URL or parameter map built from the
 * fleet's map configuration. They also fetch an address through that URL, decode an encoded
 * polyline and make a URL-safe HMAC-SHA1 signature. The distance helpers return 0 instead of
 * throwing, and getGAPIAddress returns an empty string on any failure or non-200 status.
 */
package com.obvalin.metering.utils;

import android.content.Context;
import android.location.Location;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.model.jungleworks.MapConfig;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class MapUtils {

    private static final String TAG = MapUtils.class.getName();

    public static double distanceInMeters(LatLng latLngA, LatLng latLngB) {
        double distanceBetweenPoints = 0;
        try {

            Location locationA = new Location("locationA");
            locationA.setLatitude(latLngA.latitude);
            locationA.setLongitude(latLngA.longitude);

            Location locationB = new Location("locationA");
            locationB.setLatitude(latLngB.latitude);
            locationB.setLongitude(latLngB.longitude);

            // A null LatLng throws before this line and is caught, so the method returns 0.
            distanceBetweenPoints = locationA.distanceTo(locationB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distanceBetweenPoints;
    }

    public static double distanceInKM(LatLng latLngA, LatLng latLngB) {
        double distanceBetweenPoints = 0;
        try {
            distanceBetweenPoints = distanceInMeters(latLngA, latLngB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: 2,500 m becomes 2.5 km; a failed distance still gives 0 / 1000 = 0.
        return distanceBetweenPoints / 1000;
    }

    public static double distanceInMiles(LatLng latLngA, LatLng latLngB) {
        double distanceBetweenPoints = 0;
        try {
            double distanceInKM = distanceInKM(latLngA, latLngB);
            // 0.621371 miles per km, so 5 km gives 3.106855 miles.
            distanceBetweenPoints = distanceInKM * 0.621371;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distanceBetweenPoints;
    }

    public static double distanceInMeters(Location locationA, Location locationB) {
        double distanceBetweenPoints = 0;

        // Null locations give 0 rather than an exception.
        if (locationA == null || locationB == null) {
            return 0;
        }

        try {
            distanceBetweenPoints = locationA.distanceTo(locationB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distanceBetweenPoints;
    }

    private static String getGAPIAddressUrl(Context context, LatLng latLng) {
        // Without fleet map data an empty URL is returned.
        if (AppManager.getInstance().getFleetInfo(context).getMap() == null) {
            return "";
        }
        String url = Config.getReverseGeocoderUrl() + "search_reverse?lat=" + latLng.latitude + "&lng=" + latLng.longitude + "&zoom=18&offering=1&type=android";
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        if (mapConfig != null) {
            url += "&fm_token=" + mapConfig.getJungleMap().getAndroid_fm_key() + "&options=" + mapConfig.getType();
            // Extra keys depend on the configured type: 1 adds app id and code, and 2 sends client
            // id plus signature only when both have data, else the API key. Type 3 adds an access
            // token, and any other type sends only fm_token and options.
            if (mapConfig.getType() == 1) {
                url += "&app_id=" + mapConfig.getHereMap().getAppId() + "&app_code=" + mapConfig.getHereMap().getAppCode();
            } else if (mapConfig.getType() == 2) {
                if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    url += "&client_id=" + mapConfig.getGoogleMap().getClientId() + "&signature=" + mapConfig.getGoogleMap().getSignature();
                } else {
                    url += "&api_key=" + mapConfig.getGoogleMap().getApiKey();
                }
            } else if (mapConfig.getType() == 3) {
                url += "&access_token=" + mapConfig.getMapBox().getAccessToken();
            }
        }
        return url;
    }

    private static String generateGoogleSignature(String path, String signingKey) throws NoSuchAlgorithmException, InvalidKeyException {

        // The key is in URL-safe Base64, so '-' and '_' are mapped back to '+' and '/' before
        // decoding.
        byte[] key = Base64.decode(signingKey.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(sha1Key);

        // The path is signed with HMAC-SHA1 over its bytes in the platform default charset.
        byte[] sigBytes = mac.doFinal(path.getBytes());
        String signature = Base64.encodeToString(sigBytes, Base64.DEFAULT);
        // The standard Base64 output is turned back into the URL-safe alphabet.
        signature = signature.replace('+', '-');
        signature = signature.replace('/', '_');

        return signature;
    }

    /**
     * Decodes the standard encoded-polyline format: each coordinate delta is a run of 5-bit
     * chunks, and the running sums are scaled down by 100,000. Malformed input that ends mid-value
     * throws StringIndexOutOfBoundsException.
     */
    public static List<LatLng> decodeDirectionsPolyline(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character is offset by 63. Bit 0x20 marks that another chunk follows, and
                // the low 5 bits are placed at the current shift.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit carries the sign: result 4 gives +2, while result 3 gives ~1 = -2.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            // Example: accumulated lat 3,850,000 becomes 38.5 degrees.
            LatLng p = new LatLng((((double) lat) / 100000.0d), (((double) lng) / 100000.0d));
            poly.add(p);
        }

        return poly;
    }

    /**
     * Holds the same query as getGAPIAddressUrl but as a parameter map, with lat and lng passed as
     * strings.
     */
    private Map<String, String> getSearchRequest(LatLng latLng) {

        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("lat", String.valueOf(latLng.latitude))
                .add("lng", String.valueOf(latLng.longitude))
                .add("zoom", 18)
                .add("offering", 1)
                .add("type", "android");

        if (mapConfig != null) {
            builder.add("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            builder.add("options", mapConfig.getType());
            if (mapConfig.getType() == 1) {
                builder.add("app_id", mapConfig.getHereMap().getAppId());
                builder.add("app_code", mapConfig.getHereMap().getAppCode());
            } else if (mapConfig.getType() == 2) {
                if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    builder.add("client_id", mapConfig.getGoogleMap().getClientId());
                    builder.add("signature", mapConfig.getGoogleMap().getSignature());
                } else {
                    builder.add("api_key", mapConfig.getGoogleMap().getApiKey());
                }
            } else if (mapConfig.getType() == 3) {
                builder.add("access_token", mapConfig.getMapBox().getAccessToken());
            }
        }

        return builder.build().getMap();
    }

    public static String getGAPIAddress(Context context, LatLng latLng) {
        String address = "";
        try {
            String url = getGAPIAddressUrl(context, latLng);
            HttpRequester httpRequester = new HttpRequester();
            // The endpoint must answer with JSON; otherwise this throws and the empty address is
            // returned.
            JSONObject jsonObject = new JSONObject(httpRequester.getJSONFromUrl(url));
            Log.e(TAG, "json object=" + jsonObject);

            // The address is read only when status equals "200" as text, ignoring case; any other
            // status leaves it empty.
            if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                address = jsonObject.getJSONObject("data").getString("address");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

}
