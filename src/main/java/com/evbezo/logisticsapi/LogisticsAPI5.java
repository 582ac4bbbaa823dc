/*
 * Wraps the dispatch server's HTTP endpoints. Login and Poll are GET requests whose query
 * placeholders RestTemplate fills from a map. SubmitDriverData posts its parameter map as the
 * request body. Voice messages go as a multipart upload through one shared Apache client. Gson,
 * registered with the check list deserializer, turns JSON replies into model objects. The three
 * RestTemplate calls swallow every exception and return null; the voice upload prints the failure
 * and returns an empty string instead.
 */
package com.evbezo.logisticsapi;

import com.evbezo.ontkernel.BuildConfig;
import com.evbezo.ontkernel.DriverDataRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the dispatch server's Api5. Every call returns null when the server gives no usable
 * answer. The base URL can be set with the system property logisticsapi5.url.
 */
public class LogisticsAPI5 {
    /**
     * Read once, when the class is initialised; setting the property after that does not change
     * this constant.
     */
    public static final String API_URL = System.getProperty("logisticsapi5.url", BuildConfig.PRODUCTION_API_URL);

    /**
     * Reads check lists that the server sends as JSON text.
     */
    public static Gson GSON = new GsonBuilder().registerTypeAdapter(CheckList.class, CheckList.DESERIALIZER).create();

    /**
     * Static, so it is created on the first voice upload and then reused by every later upload
     * from any instance.
     */
    private static DefaultHttpClient client;

    /**
     * Builds a new RestTemplate and Gson converter on each call; nothing is kept between logins.
     */
    public com.evbezo.model.LoginResult Login(String email, String password, String appVersion) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("email", email);
        mapParams.put("password", password);
        mapParams.put("appVersion", appVersion);
        // RestTemplate expands each {name} placeholder from mapParams by key, so every placeholder
        // needs a matching key in the map.
        String url = API_URL + "/Login?email={email}&password={password}&appVersion={appVersion}";
        RestTemplate restTemplate = new RestTemplate();
        com.evbezo.model.LoginResult resultObj = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(GSON));
            resultObj = restTemplate.getForObject(url, com.evbezo.model.LoginResult.class, mapParams);
        } catch (Exception ex) {

        }
        // Null when the request or the conversion threw, since the catch above swallows every
        // exception.
        return resultObj;
    }

    public com.evbezo.model.PollResult Poll(Integer accountId, String accountGuid, double lat, double lng, int tourId, boolean resendFeed) {
        Map<String, String> mapParams = new HashMap<String, String>();
        // String.valueOf on a null Integer gives the text "null" rather than throwing.
        mapParams.put("accountId", String.valueOf(accountId));
        mapParams.put("accountGuid", accountGuid);
        mapParams.put("lat", Double.toString(lat));
        mapParams.put("lng", Double.toString(lng));
        mapParams.put("tourId", Integer.toString(tourId));
        mapParams.put("resendFeed", Boolean.toString(resendFeed));
        String url = API_URL + "/Poll?accountId={accountId}&accountGuid={accountGuid}&lat={lat}&lng={lng}"
                + "&tourId={tourId}&resendFeed={resendFeed}";

        // Unlike the other calls, polling sets explicit 20000 ms (20 second) connect and read
        // timeouts. A stalled server therefore ends in an exception, and so a null result, once a
        // timeout is reached.
        HttpComponentsClientHttpRequestFactory httpParams = new HttpComponentsClientHttpRequestFactory();
        httpParams.setConnectTimeout(20000);
        httpParams.setReadTimeout(20000);
        RestTemplate restTemplate = new RestTemplate(httpParams);
        com.evbezo.model.PollResult resultObj = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(GSON));
            resultObj = restTemplate.getForObject(url, com.evbezo.model.PollResult.class, mapParams);
        } catch (Exception ex) {

        }
        return resultObj;
    }

    public SubmitDriverDataResult SubmitDriverData(DriverDataRequest req) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accountId", String.valueOf(req.accountId));
        mapParams.put("accountGUID", req.accountGUID);
        mapParams.put("lat", Double.toString(req.lat));
        mapParams.put("lng", Double.toString(req.lng));
        mapParams.put("refId", String.valueOf(req.refId));
        mapParams.put("type", String.valueOf(req.type));
        mapParams.put("content", req.content);
        mapParams.put("timeStamp", req.timeStamp);

        String url = API_URL + "/SubmitDriverData";
        RestTemplate restTemplate = new RestTemplate();
        SubmitDriverDataResult result = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(GSON));
            // Posts to a fixed URL: the parameter map travels as the request body, not as query
            // parameters.
            result = restTemplate.postForObject(url, mapParams, SubmitDriverDataResult.class);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uploads the recorded file with the request's fields, as a multipart form.
     */
    public String submitVoiceMsg(SubmitVoiceMsgRequest request) {
        // Stays empty when anything in the upload throws, so callers get "" rather than null on
        // failure.
        String result = "";
        if (client == null) {
            client = LogisticsAPI2.createClient();
        }
        try {
            HttpPost httpRequest = new HttpPost(API_URL + "/SubmitVoiceMsg");
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each request field becomes a text part named by its key.
            for (Map.Entry<String, String> item : request.getRequest().entrySet()) {
                multipartEntity.addPart(item.getKey(), new StringBody(item.getValue()));
            }
            // The recorded file is attached under the part name voiceStream, read from the path
            // the request gives.
            multipartEntity.addPart("voiceStream", new FileBody(new File(request.getFileName())));
            httpRequest.setEntity(multipartEntity);
            HttpResponse response = client.execute(httpRequest);
            // The reply body is read as text through the shared helper.
            result = LogisticsAPI2.getResponseContent(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
