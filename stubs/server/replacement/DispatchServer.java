// Replacement for the dispatch server, which can't be had here. It serves the app's Api5 (login, poll, driver data,
// voice messages) and LogisticsAPI2's offline map list on loopback, from the accounts, tours, feed and maps in
// stubs/server/dispatch.json, and applies what the driver sends so that later polls and logins show it.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

public class DispatchServer extends Http {
    private final File mDataFile;
    private final File mFiles;
    private final File mUploads;
    private JsonObject mData;
    private int mNextId;

    public DispatchServer(File dataFile) throws IOException {
        mDataFile = dataFile;
        mFiles = new File(dataFile.getParentFile(), "files");
        mUploads = Files.createTempDirectory("dispatch-uploads").toFile();
        reset();
    }

    /** Back to the state of the data file. */
    public synchronized void reset() throws IOException {
        mData = resolveTimes(JsonParser.parseString(Files.readString(mDataFile.toPath()))).getAsJsonObject();
        mNextId = 10000;
        for (JsonElement a : mData.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            account.add("requests", new JsonArray());
            account.add("delivered", new JsonArray());
            for (JsonElement f : account.getAsJsonArray("Feed")) {
                JsonObject feed = f.getAsJsonObject();
                if (feed.has("Shipment")) {
                    feed.addProperty("Message", feed.remove("Shipment").toString());
                }
            }
        }
    }

    /** The account as the server holds it, with the requests it got ("requests"). */
    public synchronized JsonObject account(String user) {
        for (JsonElement a : mData.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("user").getAsString().equals(user)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject accountByGuid(String guid) {
        for (JsonElement a : mData.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("AccountGUID").getAsString().equals(guid)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    synchronized void serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/Api5/Login")) {
            json(ex, login(q.get("email"), q.get("password")));
        } else if (path.equals("/Api5/Poll")) {
            JsonObject account = accountByGuid(q.get("accountGuid"));
            if (account == null) {
                send(ex, 403, "text/plain", new byte[0]);
            } else {
                json(ex, poll(account, Integer.parseInt(q.get("tourId")), Boolean.parseBoolean(q.get("resendFeed"))));
            }
        } else if (path.equals("/Api5/SubmitDriverData")) {
            JsonObject request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject account = accountByGuid(request.get("accountGUID").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("Result", account == null ? 1 : 0);
            result.addProperty("success", account != null);
            if (account != null) {
                account.getAsJsonArray("requests").add(request);
                apply(account, request.get("type").getAsInt(), request.get("refId").getAsInt(), request.get("content").getAsString());
            }
            json(ex, result);
        } else if (path.equals("/Api5/SubmitVoiceMsg")) {
            send(ex, 200, "text/plain", voiceMessage(ex).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/maps")) {
            JsonArray maps = new JsonArray();
            for (JsonElement m : mData.getAsJsonArray("maps")) {
                JsonObject map = m.getAsJsonObject().deepCopy();
                File file = new File(mFiles, map.remove("file").getAsString());
                map.addProperty("URL", baseUrl() + "/files/" + file.getName());
                map.addProperty("Size", file.length() / 1024);
                maps.add(map);
            }
            JsonObject body = new JsonObject();
            body.add("maps", maps);
            json(ex, body);
        } else if (path.startsWith("/files/")) {
            String name = new File(path).getName();
            File file = new File(mUploads, name).exists() ? new File(mUploads, name) : new File(mFiles, name);
            if (file.isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject login(String user, String password) {
        JsonObject account = account(user);
        JsonObject result = new JsonObject();
        if (account == null || !account.get("password").getAsString().equals(password)) {
            result.addProperty("success", false);
            result.addProperty("errorType", 1);
            return result;
        }
        // Each login starts over: the whole feed is delivered again.
        account.add("delivered", new JsonArray());
        for (String key : new String[]{"AccountID", "AccountGUID", "LastWorkHourStatus", "LastWorkHourTimeStamp",
                "WorkHoursTot", "PauseTot", "Vehicles", "Settings", "POIs"}) {
            result.add(key, account.get(key));
        }
        JsonArray profiles = new JsonArray();
        for (JsonElement p : account.getAsJsonArray("Profile")) {
            JsonObject profile = p.getAsJsonObject().deepCopy();
            profile.addProperty("Logo", baseUrl() + profile.get("Logo").getAsString());
            profiles.add(profile);
        }
        result.add("Profile", profiles);
        result.addProperty("success", true);
        result.addProperty("errorType", 0);
        return result;
    }

    /** The tour when the app holds another revision, and the feed items not yet delivered. */
    private JsonObject poll(JsonObject account, int tourId, boolean resendFeed) {
        JsonObject result = new JsonObject();
        JsonArray tours = new JsonArray();
        JsonObject tour = account.getAsJsonObject("Tour");
        if (tour.get("ID").getAsInt() != tourId) {
            tours.add(tour);
        }
        result.add("Tours", tours);
        JsonArray feed = new JsonArray();
        JsonArray delivered = account.getAsJsonArray("delivered");
        for (JsonElement f : account.getAsJsonArray("Feed")) {
            if (resendFeed || !delivered.contains(f.getAsJsonObject().get("ID"))) {
                feed.add(f);
                delivered.add(f.getAsJsonObject().get("ID"));
            }
        }
        result.add("Feed", feed);
        return result;
    }

    private void apply(JsonObject account, int type, int refId, String content) {
        JsonObject tour = account.getAsJsonObject("Tour");
        if (type == 30) {
            for (JsonElement v : account.getAsJsonArray("Vehicles")) {
                if (v.getAsJsonObject().get("ID").getAsInt() == refId) {
                    tour.add("Vehicle", v);
                    changed(tour);
                }
            }
        } else if (type == 60) {
            workhours(account, content);
        } else if (type == 51) {
            for (JsonElement f : account.getAsJsonArray("Feed")) {
                JsonObject feed = f.getAsJsonObject();
                if (feed.get("ID").getAsInt() == refId || (feed.has("RefID") && feed.get("RefID").getAsString().equals(String.valueOf(refId)))) {
                    feed.addProperty("Status", 1);
                }
            }
        } else if (type == 52 || type == 55) {
            JsonObject feed = newFeed(type == 52 ? 2 : 7, content);
            feed.addProperty("RefID", String.valueOf(refId));
            account.getAsJsonArray("Feed").add(feed);
        } else if (type == 500) {
            taxi(account, tour, refId, content.split("\\|", -1));
        }
    }

    private JsonObject newFeed(int type, String message) {
        JsonObject feed = new JsonObject();
        feed.addProperty("ID", mNextId++);
        feed.addProperty("Type", type);
        feed.addProperty("TimeStamp", now(0));
        feed.addProperty("Title", "");
        feed.addProperty("Message", message);
        feed.addProperty("Status", 0);
        return feed;
    }

    /** START, PAUSE and STOP close the running segment into its total; UPDATE n sets the worked minutes. */
    private static void workhours(JsonObject account, String content) {
        if (content.startsWith("UPDATE ")) {
            account.addProperty("WorkHoursTot", Integer.parseInt(content.substring(7)));
            return;
        }
        int status = account.get("LastWorkHourStatus").getAsInt();
        long minutes = Duration.between(Instant.parse(account.get("LastWorkHourTimeStamp").getAsString()), Instant.now()).toMinutes();
        if (status == 1) {
            account.addProperty("WorkHoursTot", account.get("WorkHoursTot").getAsInt() + minutes);
        } else if (status == 2) {
            account.addProperty("PauseTot", account.get("PauseTot").getAsInt() + minutes);
        }
        account.addProperty("LastWorkHourStatus", content.equals("START") ? 1 : content.equals("PAUSE") ? 2 : 0);
        account.addProperty("LastWorkHourTimeStamp", now(0));
    }

    /**
     * Job steps: 1 accept, 2 reject, 3 start, 4 new destination, 5 drop-off (payment type, fee,
     * address), 6 cancel, 8 street pickup (pickup and destination addresses, GUID).
     */
    private void taxi(JsonObject account, JsonObject tour, int shipmentId, String[] f) {
        JsonArray shipments = tour.getAsJsonArray("Shipments");
        JsonObject shipment = null;
        for (JsonElement s : shipments) {
            if (s.getAsJsonObject().get("ShipmentID").getAsInt() == shipmentId) {
                shipment = s.getAsJsonObject();
            }
        }
        switch (f[0]) {
            case "1":
                for (JsonElement e : account.getAsJsonArray("Feed")) {
                    JsonObject feed = e.getAsJsonObject();
                    if (feed.get("Type").getAsInt() == 30) {
                        JsonObject offered = JsonParser.parseString(feed.get("Message").getAsString()).getAsJsonObject();
                        if (offered.get("ShipmentID").getAsInt() == shipmentId && shipment == null) {
                            offered.addProperty("Status", 20);
                            shipments.add(offered);
                        }
                    }
                }
                break;
            case "3":
                shipment.addProperty("Status", 40);
                break;
            case "4":
                address(shipment, "B", f, 1);
                break;
            case "5":
                shipment.addProperty("Status", 110);
                shipment.addProperty("PaymentType", Integer.parseInt(f[1]));
                shipment.addProperty("Fee", f[2]);
                address(shipment, "B", f, 3);
                break;
            case "6":
                shipment.addProperty("Status", 15);
                break;
            case "8":
                shipment = new JsonObject();
                shipment.addProperty("ShipmentID", mNextId++);
                shipment.addProperty("ExtRefStr", f[13]);
                shipment.addProperty("WindowStart_A", now(0));
                shipment.addProperty("Status", 70);
                address(shipment, "A", f, 1);
                address(shipment, "B", f, 7);
                shipments.add(shipment);
                break;
            default:
                return;
        }
        changed(tour);
    }

    /** Six fields from start: street and number, post code, city, country, lat, lng. */
    private static void address(JsonObject shipment, String end, String[] f, int start) {
        shipment.addProperty(end + "_Str", (f[start].trim() + ", " + f[start + 1] + " " + f[start + 2]).trim());
        if (!f[start + 4].isEmpty()) {
            shipment.addProperty(end + "_Lat", Double.parseDouble(f[start + 4]));
            shipment.addProperty(end + "_Lng", Double.parseDouble(f[start + 5]));
        }
    }

    /** Every change gives the tour a new revision ID, which the next poll hands out. */
    private static void changed(JsonObject tour) {
        tour.addProperty("ID", tour.get("ID").getAsInt() + 1);
        tour.addProperty("Changes", tour.get("Changes").getAsInt() + 1);
    }

    /** Stores the uploaded file and puts a link to it in the sender's feed. */
    private String voiceMessage(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll(".*boundary=([^;]*).*", "$1");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        String file = null;
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                file = "voice_" + mNextId++ + headers.replaceAll("(?s).*filename=\"[^\"]*?(\\.[^.\"]*)?\".*", "$1");
                Files.write(new File(mUploads, file).toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JsonObject account = accountByGuid(fields.get("accountGUID").getAsString());
        if (account == null || file == null) {
            return "ERROR";
        }
        JsonObject feed = newFeed(2, baseUrl() + "/files/" + file);
        feed.addProperty("Title", fields.get("title").getAsString());
        account.getAsJsonArray("Feed").add(feed);
        return "OK";
    }
}
