// Part of the stand-in servers: one request the app made, read as the app's API shapes it.
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ui.base.Formats;

/**
 * One HTTP request that the app made to a stand-in server (DispatchServer, DetectServer), as the
 * stand-in recorded it, plus the two rules of the servers' API that both stand-ins share: the
 * signed path and the JSON envelope of the answer.
 *
 * Signed path (DccApi.callMethod, uploads): /api/client_key/{ck}/method/{m}/random/{r}/sig/{sig};
 * the signature is the app's own Formats.hashSignature over the name=value pairs of the path in
 * their order, without separators and without the sig pair, followed by the server's key.
 * Other paths (/api/cars/tracker, /api/orders/driver_history/{client}/{range}, ...) are named by
 * their second segment after /api/ ("tracker", "driver_history", ...); the segments after it are
 * the call's params.
 */
public final class ApiCall {

    /** "GET" or "POST". */
    public final String httpMethod;
    /** Path as sent, not decoded. */
    public final String path;
    /** Query string as sent, or null. */
    public final String query;
    /** Content-Type header, or null. */
    public final String contentType;
    public final byte[] body;
    /** Name of the API method ("driver_get", "upload", "ping", "tracker", "driver_history"...), or null. */
    public final String method;
    /** Name/value pairs of a signed path (client_key, method, random, sig); empty for other paths. */
    public final Map<String, String> pathPairs;
    /** Segments after the method name of an unsigned path, e.g. client id and range. */
    public final List<String> params;
    /** True for a signed path whose sig is the app's signature of it under the server's key. */
    public final boolean signatureOk;

    ApiCall(String httpMethod, String path, String query, String contentType, byte[] body, String key) {
        this.httpMethod = httpMethod;
        this.path = path;
        this.query = query;
        this.contentType = contentType;
        this.body = body;
        // Empty segments count (an unset client_key leaves "client_key//method"), so the pairs stay in step.
        List<String> segments = Arrays.asList(path.replaceFirst("^/", "").split("/", -1));
        Map<String, String> pairs = new LinkedHashMap<>();
        List<String> rest = Collections.emptyList();
        String name = null;
        boolean signed = segments.size() > 2 && segments.get(0).equals("api") && segments.size() % 2 == 1
                && segments.get(segments.size() - 2).equals("sig");
        if (signed) {
            for (int i = 1; i < segments.size(); i += 2) {
                pairs.put(segments.get(i), segments.get(i + 1));
            }
            name = pairs.get("method");
        } else if (segments.size() > 2 && segments.get(0).equals("api")) {
            name = segments.get(2);
            rest = segments.subList(3, segments.size());
        }
        this.method = name;
        this.pathPairs = Collections.unmodifiableMap(pairs);
        this.params = Collections.unmodifiableList(new ArrayList<>(rest));
        this.signatureOk = signed && key != null && Formats.hashSignature(signedText(pairs, key)).equals(pairs.get("sig"));
    }

    /** The text the app signs: each "name=value" of the path in order, sig left out, key appended. */
    static String signedText(Map<String, String> pairs, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (!pair.getKey().equals("sig")) text.append(pair.getKey()).append('=').append(pair.getValue());
        }
        return text.append(key).toString();
    }

    /** True when the path was a signed one. */
    public boolean isSigned() {
        return pathPairs.containsKey("sig");
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Fields of a form-encoded (application/x-www-form-urlencoded, UTF-8) body. */
    public Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : bodyText().split("&")) {
            if (field.isEmpty()) continue;
            String[] nameValue = field.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    /**
     * The success envelope, on one line (DccApi reads only the first line of a body):
     * {"error":0,"response":response}. For a JSON object answer to a signed call, the method name
     * is put into it as "method" when the object lacks it, as the app dispatches on that field.
     */
    static String success(String method, Object response, boolean signed) throws JSONException {
        if (signed && response instanceof JSONObject && !((JSONObject) response).has("method")) {
            response = new JSONObject(response.toString()).put("method", method);
        }
        return new JSONObject().put("error", 0).put("response", response).toString();
    }

    /** The error envelope: {"error":error,"error_msg":message}. */
    static String failure(int error, String message) throws JSONException {
        return new JSONObject().put("error", error).put("error_msg", message).toString();
    }

    @Override
    public String toString() {
        return httpMethod + " " + path + (query != null ? "?" + query : "") + " (" + body.length + " bytes)"
                + (isSigned() ? (signatureOk ? " signature ok" : " BAD SIGNATURE") : "");
    }
}
