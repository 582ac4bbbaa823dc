/*
 * Blocking client for the Directions, Geocoding and Places Autocomplete web services under
 * API_BASE. The RestTemplate-based methods fill a URL template from a parameter map and let a Gson
 * converter map the JSON reply onto the public-field result classes; autocomplete instead reads
 * the reply through HttpURLConnection and parses it with org.json. Direction replies feed
 * decodePolyLine, which turns encoded polylines into LatLng lists. Request errors are caught
 * inside each request method and come back as null, or as an empty string from
 * getAddressFromLocation. Only static constants are shared, so no state carries over between
 * calls.
 */
package com.evbezo.googleapi;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * class with function using GoogleAPI and location services
 */
public class GoogleAPI2 {

     private static final String LOG_TAG = "ExampleApp";

    /**
     * Base of Google's web services; the system property googleapi.url can point it elsewhere.
     */
    private static final String API_BASE = System.getProperty("googleapi.url", "https://maps.googleapis.com/maps/api");
    /**
     * Places endpoints, joined with TYPE_AUTOCOMPLETE and OUT_JSON to form the autocomplete URL.
     */
    private static final String PLACES_API_BASE = API_BASE + "/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

     /**
      * Sent as the key parameter by reverseGeocode and autocomplete only.
      */
     private static final String apiKey =  "YOUR_API_KEY";

    /**
     * gets a list of points making the line from point A to point B according to Google Directions
     * @param start  start point
     * @param destination destination point
     * @return array of lat, lng, pairs
     */
    public List<LatLng> pointsFromDirection(LatLng start, LatLng destination) {
        // Runs the request on a one-thread pool and blocks on get(), so the caller waits for the
        // answer. Returns null after an interruption, a failure or an empty route list. Otherwise
        // it returns the first route's overview line. The pool is shut down in every case.
        List<LatLng> points = null;
        DirectionResult directionResult = null;

        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            directionResult = pool.submit(new GoogleDirectionCaller(start.latitude, start.longitude,
                    destination.latitude, destination.longitude)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            // call() swallows request exceptions and returns null, so a failed request reaches
            // this method as a null result rather than as an ExecutionException.
            e.printStackTrace();
        } finally {
            pool.shutdown();
        }

        if (directionResult != null && directionResult.routes.size() > 0) {
            DirectionRoute route = directionResult.routes.get(0);
            // Only the first route's overview line is decoded; routeThroughPoints instead joins
            // the lines of every step.
            points = decodePolyLine(route.overview_polyline.points);
        }
        return points;
    }

    /**
     * decodes the points list
     * @param poly points list
     * @return decoded list of points
     */
    public List<LatLng> decodePolyLine(final String poly) {
        // Reads the encoded polyline format: each coordinate is a signed difference from the
        // previous point in units of 1e-5 degrees, stored as 5-bit chunks lowest first, each char
        // holding its chunk plus 63 with bit 0x20 meaning more chunks follow. Latitude and
        // longitude alternate, so the string must hold complete pairs; a cut-off value makes
        // charAt throw StringIndexOutOfBoundsException, and an empty string gives an empty list.
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        double lat = 0;
        double lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: even results halve to a positive delta and odd ones
            // invert, so 2 gives 1, 1 gives -1 and 3 gives -2.
            double dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Deltas accumulate, so each point is relative to the one before and the first is
            // relative to 0,0.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            double dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Worked pair: "A@" gives deltas 1 and -1, one point at 0.00001, -0.00001.
            decoded.add(new LatLng(lat / 100000D, lng / 100000D));
        }

        return decoded;
    }

    /**
     * Asks Directions for one route from the first to the last waypoint through the ones between.
     * Returns one point list per leg, built by joining the decoded polylines of that leg's steps
     * in order. Returns null for fewer than two waypoints, an empty route list or an exception
     * before the legs are read; an exception while decoding leaves the legs finished so far in the
     * list.
     */
    public List<List<LatLng>> routeThroughPoints(List<LatLng> waypoints) {
        List<List<LatLng>> routes = null;

        //Get the data for routes with waypoints.
        if (waypoints.size() >= 2) {
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("origin", getUrlString(waypoints.get(0)));
            mapParams.put("destination", getUrlString(waypoints.get(waypoints.size() - 1)));
            int i;
            StringBuilder sb = new StringBuilder("");
            if (waypoints.size() > 2) {
                //Construct the query of waypoints to make the service call for route with the waypoints.
                for (i = 1; i < waypoints.size() - 2; i++) {
                    sb.append(getUrlString(waypoints.get(i)));
                    sb.append("|");
                }
                sb.append(getUrlString(waypoints.get(i)));
            }
            // With exactly two waypoints the waypoints parameter is sent empty.
            mapParams.put("waypoints", sb.toString());

            String url = API_BASE + "/directions/json?origin={origin}&destination={destination}&waypoints={waypoints}&sensor=true";

            RestTemplate rt = new RestTemplate();

            try {
                // The Gson converter is added to the template's converters so the JSON body can be
                // read into the public-field result classes.
                rt.getMessageConverters().add(new GsonHttpMessageConverter());
                MultipleWaypointsDirectionResult result = rt.getForObject(url,
                        MultipleWaypointsDirectionResult.class, mapParams);

                if (result != null && result.routes.size() > 0) {
                    List<DirectionLeg> legs = result.routes.get(0).legs;
                    routes = new ArrayList<>(legs.size());

                    for (i = 0; i < legs.size(); i++) {
                        List<LatLng> tracePoints = new ArrayList<>();
                        DirectionLeg directionLeg = legs.get(i);
                        for (int j = 0; j < directionLeg.steps.size(); j++) {
                            // Step lines are appended back to back, so the leg's list follows the
                            // steps in order.
                            tracePoints.addAll(decodePolyLine(directionLeg.steps.get(j).polyline.points));
                        }
                        routes.add(tracePoints);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return routes;
    }

    /**
     * Formats "lat,lng" with Double.toString, which always uses '.'; magnitudes below 1e-3 come
     * out in E notation, e.g. 0.0001 as "1.0E-4".
     */
    private static String getUrlString(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Returns the formatted_address of the first geocoding result for the point, or an empty
     * string when there is none or the request fails.
     */
    public String getAddressFromLocation(LatLng latLng) {
        final Map<String, String> mapParams = new HashMap<>(1);

        String latlngStr = latLng.toString();
        // Takes the text between the first '(' and the first ')' of LatLng.toString() and drops
        // all whitespace; a missing ')' makes substring throw before any request is sent.
        int fromIndex = latlngStr.indexOf("(");
        int toIndex = latlngStr.indexOf(")");
        String value = latlngStr.substring(fromIndex + 1, toIndex).replaceAll("\\s", "");
        mapParams.put("latlng", value);

        final String url = API_BASE + "/geocode/json?latlng={latlng}&sensor=true";

        final RestTemplate restTemplate = new RestTemplate();
        String address = "";

        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            AddressFromLocationResult result = restTemplate.getForObject(url, AddressFromLocationResult.class, mapParams);
            if (result != null && result.results.size() > 0) {
                address = result.results.get(0).formatted_address;
            }
        } catch (Exception ignore) {
        }
        return address;
    }

    /**
     * Looks up directions between two free-text places with region=ch, turning spaces into '+',
     * e.g. "Zürich HB" into "Zürich+HB". Returns null unless the status equals "ok" ignoring case;
     * a null reply also ends as null, since reading its status throws inside the try.
     */
    public DirectionResult getDirections(String start, String dest) {

        final Map<String, String> mapParams = new HashMap<>();
        mapParams.put("origin", start.replaceAll(" ", "+"));
        mapParams.put("destination", dest.replaceAll(" ", "+"));

        final String url = API_BASE + "/directions/json?origin={origin}&destination={destination}&region=ch&sensor=false";
        final RestTemplate restTemplate = new RestTemplate();
        DirectionResult result = null;

        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            result = restTemplate.getForObject(url, DirectionResult.class, mapParams);
            if (!result.status.equalsIgnoreCase("ok"))
                result = null;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Removes every "SBB" substring, and the URL then adds ",ZH,CH", so "Zürich HB SBB" is sent as
     * "Zürich HB ,ZH,CH". Returns the first result's geometry, or null with a printed stack trace
     * when the request throws.
     */
    public GeometryResult geocodeAddress(String address) {

        final Map<String, String> mapParams = new HashMap<>();
        mapParams.put("address", address.replaceAll("SBB", ""));

        final String url = API_BASE + "/geocode/json?address={address},ZH,CH&sensor=false";
        final RestTemplate restTemplate = new RestTemplate();
        GeometryResult geoPoint = null;

        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            AddressFromLocationResult location = restTemplate.getForObject(url, AddressFromLocationResult.class, mapParams);
            if (location != null && location.results.size() > 0) {
                geoPoint = location.results.get(0).geometry;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return geoPoint;
    }

     /**
      * Returns the first whole geocoding result for the address with region=ch, or null when none
      * came back or the request threw.
      */
     public AddressResult geocode(String address) {

        final Map<String, String> mapParams = new HashMap<>();
        mapParams.put("address", address);

        final String url = API_BASE + "/geocode/json?address={address}&region=ch&sensor=false";
        final RestTemplate restTemplate = new RestTemplate();
        AddressResult result = null;

        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            AddressFromLocationResult location = restTemplate.getForObject(url, AddressFromLocationResult.class, mapParams);
            if (location != null && location.results.size() > 0) {
                result = location.results.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up addresses for a point and, among results tagged street_address, prefers the one
     * with the longest route long_name; if none qualifies the first result is used. Returns null
     * when the reply has no results or the request throws.
     */
    public AddressResult reverseGeocode(LatLng latlng) {

        final Map<String, String> mapParams = new HashMap<>();
        mapParams.put("latlng", (String.format(Locale.US, "%s,%s", latlng.latitude, latlng.longitude)));
        mapParams.put("api_key", apiKey);

        final String url = API_BASE + "/geocode/json?latlng={latlng}&sensor=true&key={api_key}";

        final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        // Connect and read timeouts are 600000 ms each, which is ten minutes.
        requestFactory.setConnectTimeout(600000);
        requestFactory.setReadTimeout(600000);

        final RestTemplate restTemplate = new RestTemplate(requestFactory);
        AddressResult bestResult = null;

        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            AddressFromLocationResult location = restTemplate.getForObject(url, AddressFromLocationResult.class, mapParams);

            if (location != null && location.results.size() > 0) {
                int bestLength = 0;
                for (AddressResult res : location.results) {
                    if (res.types.contains("street_address")) {
                        for (AddressComponent comp : res.address_components) {
                            if (comp.types.contains("route")) {
                                // Only a strictly longer name wins, so ties keep the earlier
                                // result: Seestrasse (10) followed by Bahnhofstrasse (14) selects
                                // the second. A route component that is not longer does not break
                                // the loop, so later route components of the same result are still
                                // checked.
                                if (bestLength < comp.long_name.length()) {
                                    bestResult = res;
                                    bestLength = comp.long_name.length();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (bestResult == null)
                    bestResult = location.results.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bestResult;
    }


     /**
      * Returns the description of every prediction for the typed input, in reply order, or null
      * when the URL or connection fails. A JSON error gives null if it occurs before the list is
      * created, or the descriptions read so far if it occurs inside the loop.
      */
     public ArrayList<String> autocomplete(String input, String key, Location loc) {
        ArrayList<String> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Biases results to within 10000 m of loc, when known, in Switzerland only, with German
            // wording.
            String coords = loc == null ? "" : "&location=" + String.format(Locale.US, "%.5f,%.5f", loc.getLatitude(), loc.getLongitude());
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?sensor=false");
            sb.append("&key=" + apiKey);
            sb.append("&components=country:ch");
            sb.append("&language=de");
            sb.append("&radius=10000");
            sb.append("&type=geocode");
            sb.append(coords);
            // Input is form-encoded as UTF-8, so "Bahnhof strasse" becomes "Bahnhof+strasse".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Copies the body in 1024-char chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs on success and on both early returns; conn is still null if the URL could not
            // be built.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    /**
     * Fetches the Google directions between two points
     */
    private class GoogleDirectionCaller implements Callable<DirectionResult> {
        /**
         * Coordinates of the start (A) and the destination (B), fixed at construction and read by
         * call() on the pool thread.
         */
        private double mLatA;
        private double mLngA;
        private double mLatB;
        private double mLngB;

        public GoogleDirectionCaller(double latA, double lngA, double latB, double lngB) {
            mLatA = latA;
            mLngA = lngA;
            mLatB = latB;
            mLngB = lngB;
        }

        /**
         * Sends the four coordinates as Double.toString text and returns the parsed reply whatever
         * its status; any exception yields null.
         */
        @Override
        public DirectionResult call() {
            DirectionResult result = null;
            final Map<String, String> mapParams = new HashMap<>();
            mapParams.put("latA", Double.toString(mLatA));
            mapParams.put("lngA", Double.toString(mLngA));
            mapParams.put("latB", Double.toString(mLatB));
            mapParams.put("lngB", Double.toString(mLngB));

            final String url = API_BASE + "/directions/json?origin={latA},{lngA}&destination={latB},{lngB}&sensor=false";
            final RestTemplate restTemplate = new RestTemplate();

            try {
                restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
                result = restTemplate.getForObject(url, DirectionResult.class, mapParams);
            } catch (Exception ignore) {
            }
            return result;
        }
    }
}
