// Replacement for Google's web services (geocode, reverse geocode, directions, places autocomplete), which can't be
// had here. It answers on loopback with the JSON GoogleAPI2 reads, from the addresses in stubs/server/google.json:
// a known address (or one the query contains) geocodes to its entry, a point reverse-geocodes to the nearest entry,
// and directions run straight from point to point at town speed, their polylines encoded from those points.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleServer extends Http {
    private static final double EARTH_RADIUS_M = 6371000;
    /** Metres per second in town, 30 km/h. */
    private static final double TOWN_SPEED = 30 / 3.6;

    private final JsonArray mAddresses;

    public GoogleServer(File dataFile) throws IOException {
        mAddresses = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject().getAsJsonArray("addresses");
    }

    @Override
    void serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/maps/api/geocode/json")) {
            JsonArray results = new JsonArray();
            // Gives at most one result, the nearest entry for a point, where Google's geocoder can
            // give several.
            JsonObject found = q.containsKey("latlng") ? nearest(point(q.get("latlng"))) : find(q.get("address"));
            if (found != null) {
                results.add(result(found));
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            body.addProperty("status", found != null ? "OK" : "ZERO_RESULTS");
            json(ex, body);
        } else if (path.equals("/maps/api/directions/json")) {
            List<double[]> points = new ArrayList<>();
            points.add(place(q.get("origin")));
            // Waypoint prefixes that Google accepts, such as optimize:true, are looked up here as
            // plain addresses.
            if (q.get("waypoints") != null && !q.get("waypoints").isEmpty()) {
                for (String w : q.get("waypoints").split("\\|")) {
                    points.add(place(w));
                }
            }
            points.add(place(q.get("destination")));
            // Each leg runs straight between its points at a fixed 30 km/h in one step, where
            // Google routes along roads.
            json(ex, points.contains(null) ? status("NOT_FOUND") : directions(points));
        } else if (path.equals("/maps/api/place/autocomplete/json")) {
            JsonArray predictions = new JsonArray();
            for (JsonElement a : mAddresses) {
                String description = formatted(a.getAsJsonObject());
                if (description.toLowerCase(Locale.ROOT).contains(q.get("input").toLowerCase(Locale.ROOT))) {
                    JsonObject prediction = new JsonObject();
                    // Only a description is given; Google's predictions also carry ids and match
                    // offsets.
                    prediction.addProperty("description", description);
                    predictions.add(prediction);
                }
            }
            // Status is OK even with no predictions, where Google answers ZERO_RESULTS.
            JsonObject body = status("OK");
            body.add("predictions", predictions);
            json(ex, body);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static JsonObject status(String status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return body;
    }

    private static String formatted(JsonObject a) {
        return a.get("route").getAsString() + " " + a.get("number").getAsString() + ", " + a.get("postcode").getAsString()
                + " " + a.get("city").getAsString() + ", Switzerland";
    }

    /** The entry whose address contains the query, or whose street and number the query contains. */
    private JsonObject find(String query) {
        String q = query.replace('+', ' ').toLowerCase(Locale.ROOT).trim();
        for (JsonElement e : mAddresses) {
            JsonObject a = e.getAsJsonObject();
            String street = (a.get("route").getAsString() + " " + a.get("number").getAsString()).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && (formatted(a).toLowerCase(Locale.ROOT).contains(q) || q.contains(street))) {
                return a;
            }
        }
        return null;
    }

    private JsonObject nearest(double[] p) {
        JsonObject best = null;
        for (JsonElement e : mAddresses) {
            JsonObject a = e.getAsJsonObject();
            if (best == null || distance(p, coordinates(a)) < distance(p, coordinates(best))) {
                best = a;
            }
        }
        return best;
    }

    /** "lat,lng" or an address. */
    private double[] place(String s) {
        if (s.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
            return point(s);
        }
        JsonObject a = find(s);
        return a != null ? coordinates(a) : null;
    }

    private static double[] point(String latlng) {
        String[] parts = latlng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double[] coordinates(JsonObject a) {
        return new double[]{a.get("lat").getAsDouble(), a.get("lng").getAsDouble()};
    }

    /**
     * No place ID, viewport or location type, which Google's results carry.
     */
    private static JsonObject result(JsonObject a) {
        JsonArray components = new JsonArray();
        components.add(component(a.get("number").getAsString(), a.get("number").getAsString(), "street_number"));
        components.add(component(a.get("route").getAsString(), a.get("route").getAsString(), "route"));
        components.add(component(a.get("city").getAsString(), a.get("city").getAsString(), "locality", "political"));
        components.add(component("Switzerland", "CH", "country", "political"));
        components.add(component(a.get("postcode").getAsString(), a.get("postcode").getAsString(), "postal_code"));
        JsonObject location = new JsonObject();
        location.add("lat", a.get("lat"));
        location.add("lng", a.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", formatted(a));
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("street_address");
        result.add("types", types);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        c.add("types", t);
        return c;
    }

    /** One route, a leg between each pair of points, each leg one straight step. */
    private static JsonObject directions(List<double[]> points) {
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < points.size(); i++) {
            double metres = distance(points.get(i), points.get(i + 1));
            JsonObject step = new JsonObject();
            step.add("polyline", polyline(points.subList(i, i + 2)));
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", value(Math.round(metres), String.format(Locale.US, "%.1f km", metres / 1000)));
            leg.add("duration", value(Math.round(metres / TOWN_SPEED), Math.round(metres / TOWN_SPEED / 60) + " mins"));
            leg.add("steps", steps);
            legs.add(leg);
        }
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline(points));
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject body = status("OK");
        body.add("routes", routes);
        return body;
    }

    private static JsonObject value(long value, String text) {
        JsonObject v = new JsonObject();
        v.addProperty("value", value);
        v.addProperty("text", text);
        return v;
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of the points. */
    private static JsonObject polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        JsonObject line = new JsonObject();
        line.addProperty("points", sb.toString());
        return line;
    }
}
