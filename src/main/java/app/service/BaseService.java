/*
 * Sends every server call as a form-encoded HTTP request and turns the JSON reply into a list of
 * flat string records. Each protected entry point picks an HTTP method and hands its map, action
 * code and service code to send. That method builds the form, opens the connection, writes the
 * body for a POST, reads the reply and maps the status and parse outcome to a result or an
 * AppException. Subclasses fill their maps through the param builders, and all calls share only
 * the two contexts set at construction.
 */
package app.service;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.ResponseRecord;
import app.util.AppUtil;

/**
 * The app's client for its server. A request is a flat map of strings plus an action code and a
 * service code, sent form-encoded to AppUtil.getRequestProcessorUrl as actionCode and
 * serviceCode. The reply is JSON {"records":[{"name":"value",...},...]}. A reply that is not
 * HTTP 200 carries the server's reason as "message". Every failure surfaces as AppException; a
 * reply is never null.
 */
public class BaseService {

    /**
     * The connection gets fifteen seconds to open and thirty to read the reply. When either time
     * runs out an IOException is thrown, and send reports it as the "Could not reach the server"
     * AppException.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    protected Context context;
    protected Context appContext;

    public BaseService(Context context) {
        this.context = context;
        // getApplicationContext can return null for a context that is not attached yet. In that
        // case appContext falls back to the given context.
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    /**
     * All six entry points differ only in HTTP method: every one posts except getRequest. Each
     * passes its arguments straight to send.
     */
    protected ApiResponse request(Map<String, String> params, String actionCode, String serviceCode) {
        return send("POST", params, actionCode, serviceCode);
    }

    protected ApiResponse callService(Map<String, String> params, String actionCode, String serviceCode) {
        return send("POST", params, actionCode, serviceCode);
    }

    protected ApiResponse sendRequest(Map<String, String> params, String actionCode, String serviceCode) {
        return send("POST", params, actionCode, serviceCode);
    }

    protected ApiResponse postRequest(Map<String, String> params, String actionCode, String serviceCode) {
        return send("POST", params, actionCode, serviceCode);
    }

    protected ApiResponse getRequest(Map<String, String> params, String actionCode, String serviceCode) {
        return send("GET", params, actionCode, serviceCode);
    }

    protected ApiResponse postRequestRaw(Map<String, String> params, String actionCode, String serviceCode) {
        return send("POST", params, actionCode, serviceCode);
    }

    /**
     * The three builders start a request map for the caller to fill. When the session object the
     * caller passes is itself a map, its entries are copied in; any other session object adds
     * nothing, since every call puts the keys its server code reads.
     */
    protected Map<String, String> buildParams(Object session) {
        return newParams(session);
    }

    protected Map<String, String> addCommonParams(Object session) {
        return newParams(session);
    }

    protected Map<String, String> buildRequestParams(Object session) {
        return newParams(session);
    }

    /**
     * Each key and value is copied as its String.valueOf text, and a null value stays null so that
     * send later drops it. For example, {id=7, name=null} gives {"id"="7", "name"=null}. A null
     * session is not a Map and gives an empty map.
     */
    private static Map<String, String> newParams(Object session) {
        Map<String, String> params = new HashMap<>();
        if (session instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) session).entrySet()) {
                params.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return params;
    }

    /**
     * Null values are left out of the request. A GET carries the form in the query string, a POST
     * in its body.
     */
    private ApiResponse send(String method, Map<String, String> params, String actionCode, String serviceCode) {
        // actionCode and serviceCode always go first, and both must be non-null because
        // URLEncoder.encode throws on null. A params entry with the same name is appended as a
        // second pair rather than replacing them.
        StringBuilder form = new StringBuilder();
        appendParam(form, "actionCode", actionCode);
        appendParam(form, "serviceCode", serviceCode);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null key or value are skipped, so the form holds only encoded
            // name=value pairs.
            if (e.getKey() != null && e.getValue() != null) {
                appendParam(form, e.getKey(), e.getValue());
            }
        }
        String url = AppUtil.getRequestProcessorUrl(context);
        HttpURLConnection conn = null;
        try {
            boolean post = "POST".equals(method);
            // For GET, the encoded form is joined directly onto the URL with no separator added.
            // This relies on the processor URL ending where a query can begin.
            conn = (HttpURLConnection) new URL(post ? url : url + form).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            if (post) {
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the exact byte count as Content-Length, so the
                // length is measured in UTF-8 bytes, not characters. For example, "é" counts as
                // two.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request and waits for the status line. Any network failure
            // surfaces here as an IOException.
            int status = conn.getResponseCode();
            // A non-200 reply's body is on the error stream, which may be null. readAll turns a
            // null stream into "".
            String text = readAll(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            // A blank body becomes an empty JSON object. A bodiless error then still gets the
            // default message, and a bodiless 200 gives an empty record list.
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status != HttpURLConnection.HTTP_OK) {
                // The server's message wins over the default. A 503 with no message reads
                // "...(HTTP 503).", and any status other than 200, including other 2xx codes, ends
                // here.
                throw new AppException(json.optString("message", "The server could not handle the request (HTTP " + status + ")."));
            }
            return new ApiResponse(parseRecords(json.optJSONArray("records")));
        } catch (IOException e) {
            throw new AppException("Could not reach the server. Please check your internet connection and try again.", e);
        } catch (JSONException e) {
            throw new AppException("The server sent a reply the app could not read.", e);
        } finally {
            // disconnect runs on every path, including after the AppException throws above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A missing or non-array "records" gives an empty list. Each value becomes its String.valueOf
     * text, so 12 arrives as "12" and true as "true", nested objects arrive as their JSON text,
     * and JSON null becomes a Java null.
     */
    private static ApiRecordList parseRecords(JSONArray array) throws JSONException {
        ApiRecordList records = new ApiRecordList();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ResponseRecord record = new ResponseRecord();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                record.put(key, obj.isNull(key) ? null : String.valueOf(obj.get(key)));
            }
            records.add(record);
        }
        return records;
    }

    private static void appendParam(StringBuilder form, String name, String value) {
        try {
            // An ampersand goes before every pair except the first.
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder follows form encoding: a space becomes "+" and reserved characters are
            // percent-escaped. For example, "a b&c" becomes "a+b%26c".
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new AppException("Could not encode the request.", e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // A null stream means the reply had no body.
        if (in == null) {
            return "";
        }
        // The whole stream is read into memory in 8 KB chunks and then closed. The bytes are
        // decoded as UTF-8 once, at the end, so a character split across two chunks still decodes
        // correctly.
        try (InputStream stream = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
