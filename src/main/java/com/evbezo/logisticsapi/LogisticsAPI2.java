/*
 * Client for the logistics server's HTTP API: each public method builds a request from its
 * arguments, calls one endpoint and maps the reply to a result object or list. Polling, login and
 * driver-data submission each use a fresh Spring RestTemplate with a Gson converter added, and
 * return null if anything throws. Picture upload goes through one Apache HttpClient kept in a
 * static field, which createClient builds on first use and whose reply getResponseContent reads as
 * text. The map and tour lists parse the raw JSON body themselves and fall back to an empty list
 * on any exception.
 */
package com.evbezo.logisticsapi;

import com.evbezo.logisticsapi.maps.OfflineMap;
import com.evbezo.ontkernel.DriverDataRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class LogisticsAPI2 {
    /**
     * Base URL, read once at class load from a system property, with a built-in default; setting
     * the property after the class has loaded has no effect.
     */
    public static final String API_URL = System.getProperty("logisticsapi2.url", "http://api.logistics.example/api/");

    /**
     * Connect and socket-read timeout for the shared upload client, in milliseconds (60 * 1000 =
     * 60 s).
     */
    private static final int CONNECTION_TIMEOUT = 60 * 1000;
    /**
     * Shared upload client, null until submitStopPicture first needs it; later uploads reuse the
     * same instance.
     */
    private static DefaultHttpClient client;

    /**
     * Fetches tours and messages for a position and returns the parsed PollResult, or null if the
     * request or parsing throws.
     */
    public PollResult Poll(Integer accountId, double lat, double lng, Integer lastTourId, Integer lastMessageId) {
        Map<String, String> mapParams = new HashMap<String, String>();
        if (accountId != null) {
            mapParams.put("accountId", accountId.toString());
        }
        mapParams.put("lat", Double.toString(lat));
        mapParams.put("lng", Double.toString(lng));

        if (lastMessageId != null) {
            mapParams.put("lastMessageId", lastMessageId.toString());
        }

        if (lastTourId != null) {
            mapParams.put("lastTourId", lastTourId.toString());
        }

        String url = "http://api.logistics.example/api/" +
                "/poll?AccountId={accountId}&lat={lat}&lng={lng}";

        // A placeholder is added to the URL only when its id is non-null, matching the map entries
        // above; e.g. lastTourId 12 with no lastMessageId adds only &lastTourId={lastTourId},
        // which expands to 12.
        if (lastTourId != null) {
            url += "&lastTourId={lastTourId}";
        }

        if (lastMessageId != null) {
            url += "&lastMessageId={lastMessageId}";
        }

        // Connect and read timeouts are both 20 000 ms, shorter than the 60 s used by the upload
        // client.
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setConnectTimeout(20000);
        requestFactory.setReadTimeout(20000);
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        PollResult resultObj = null;
        try {
            // The Gson converter is appended to the template's converters so a JSON reply can be
            // read into PollResult.
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            // URL variables are filled by name from mapParams; any exception is swallowed here,
            // leaving resultObj null.
            resultObj = restTemplate.getForObject(url, PollResult.class, mapParams);
        } catch (Exception ex) {

        }
        return resultObj;

    }

    /**
     * Convenience overload that logs in with an empty device string.
     */
    public LoginResult Login(String email, String password) {
        return Login(email, password, "");
    }

    /**
     * Sends email, password and device string as query parameters and returns the parsed
     * LoginResult, or null if the call or parsing throws.
     */
    public LoginResult Login(String email, String password, String deviceString) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("email", email);
        mapParams.put("password", password);
        mapParams.put("deviceStr", deviceString);
        String url = API_URL +
                "/Login?email={email}&password={password}&deviceStr={deviceStr}";
        RestTemplate restTemplate = new RestTemplate();
        LoginResult resultObj = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            resultObj = restTemplate.getForObject(url, LoginResult.class, mapParams);
        } catch (Exception ex) {

        }
        return resultObj;
    }

    /**
     * Posts the request fields as a map of strings and returns the server's result, or null on any
     * exception; numbers become decimal text, e.g. lat 52.5 becomes "52.5".
     */
    public SubmitDriverDataResult SubmitDriverData(DriverDataRequest req) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accountId", String.valueOf(req.accountId));
        mapParams.put("lat", Double.toString(req.lat));
        mapParams.put("lng", Double.toString(req.lng));
        mapParams.put("refId", String.valueOf(req.refId));
        mapParams.put("type", String.valueOf(req.type));
        mapParams.put("content", req.content);

        String url = API_URL + "/SubmitDriverData";
        RestTemplate restTemplate = new RestTemplate();
        SubmitDriverDataResult result = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            result = restTemplate.postForObject(url, mapParams, SubmitDriverDataResult.class);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uploads a stop picture as a multipart POST: each entry of the request map becomes a text
     * part and the file named by getFileName becomes the "pictureStream" part. Returns the
     * response body as text, or an empty string if building, sending or reading throws.
     */
    public String submitStopPicture(SubmitStopPictureRequest request) {
        String result = "";
        // Builds the shared client lazily; later calls reuse it and its pooled connections.
        if (client == null) {
            client = createClient();
        }
        File imageFile = new File(request.getFileName());

        try {
            String url = API_URL + "/SubmitStopPicture";
            HttpPost httpRequest = new HttpPost(url);
            MultipartEntity multipartEntity =
                    new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Each entry is cast to String key and value, so a non-String value throws and the
            // method returns an empty string.
            Iterator iter = request.getRequest().entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> item = (Map.Entry<String, String>) iter.next();
                multipartEntity.addPart(item.getKey(), new StringBody(item.getValue()));
            }
            // The file part is added after every text part; FileBody opens the file only when the
            // body is written, so a missing file fails inside execute.
            multipartEntity.addPart("pictureStream", new FileBody(imageFile));
            httpRequest.setEntity(multipartEntity);
            HttpResponse response = client.execute(httpRequest);
            result = getResponseContent(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads the offline maps listed in the "maps" member of the reply's JSON object. Any
     * exception prints its stack trace and yields an empty list, while a reply without a "maps"
     * member makes Gson return null.
     */
    public List<OfflineMap> getAvailableMaps() {
        List<OfflineMap> list;
        try {
            RestTemplate template = new RestTemplate(true);
            String response = template.getForObject(API_URL + "/maps", String.class);

            JsonElement json = new JsonParser().parse(response);
            Type listType = new TypeToken<List<OfflineMap>>() {
            }.getType();
            list = new Gson().fromJson(json.getAsJsonObject().get("maps"), listType);
        } catch (Exception ex) {
            ex.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset, 60 s connect and read timeouts and a
     * thread-safe connection manager that registers only plain http on port 80; if setup throws, a
     * default client is returned instead.
     */
    static DefaultHttpClient createClient() {
        DefaultHttpClient client;
        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Reads the whole body line by line in the platform default charset and ends each line with
     * the system line separator, e.g. a body "ok" becomes "ok" followed by that separator; read
     * errors surface as IOException.
     */
    static String getResponseContent(HttpResponse response) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent()));

        StringBuffer sb = new StringBuffer("");
        String line = "";
        String NL = System.getProperty("line.separator");
        while ((line = in.readLine()) != null) {
            sb.append(line + NL);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Lists the tours for an account from the "TourList" member of the JSON reply, with the same
     * empty-list fallback on exceptions as getAvailableMaps.
     */
    public List<AvailableTour> getAvailableTours(String accountId) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accountId", accountId);

        List<AvailableTour> list;
        try {
            RestTemplate template = new RestTemplate(true);
            String response = template.getForObject(API_URL + "/tourlist?AccountId={accountId}", String.class, mapParams);

            JsonElement json = new JsonParser().parse(response);
            Type listType = new TypeToken<List<AvailableTour>>() {
            }.getType();
            list = new Gson().fromJson(json.getAsJsonObject().get("TourList"), listType);
        } catch (Exception ex) {
            ex.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }
}
