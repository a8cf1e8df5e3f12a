// Part of the stand-in servers: the answers handed in and the log of requests.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * What the two stand-in servers (DispatchServer, DetectServer) share: the answers a test or the
 * run hands in per API method, and the record of every request the app made. A stand-in answers
 * only from what was handed in: a method nobody answered gets 404 with an empty body, a signed
 * call whose signature does not match gets 403 with an empty body.
 */
public abstract class ApiStandIn {

    /** Status, content type and body of one answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final String key;
    private final Map<String, Object> responses = new HashMap<>();
    private final Map<String, String> errors = new HashMap<>();
    private final List<ApiCall> calls = new ArrayList<>();

    /** @param key the key the app appends to the text it signs (setting "key", or the API key) */
    protected ApiStandIn(String key) {
        this.key = key;
    }

    /**
     * Answer every later call of the method with {"error":0,"response":response}. The response is
     * a JSONObject or JSONArray (or a plain value). For the signed API the method name is added to
     * an object as "method" if it lacks it.
     */
    public synchronized void put(String method, Object response) {
        errors.remove(method);
        responses.put(method, response);
    }

    /** Answer every later call of the method with {"error":error,"error_msg":message}. */
    public synchronized void setError(String method, int error, String message) {
        responses.remove(method);
        try {
            errors.put(method, ApiCall.failure(error, message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Every request the app made so far, in order. */
    public synchronized List<ApiCall> calls() {
        return new ArrayList<>(calls);
    }

    /** The requests for one API method, in order. */
    public synchronized List<ApiCall> calls(String method) {
        List<ApiCall> found = new ArrayList<>();
        for (ApiCall call : calls) {
            if (method.equals(call.method)) found.add(call);
        }
        return found;
    }

    /** Waits until the app has called the method; returns the first such call, or null on timeout. */
    public synchronized ApiCall awaitCall(String method, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (ApiCall call : calls) {
                if (method.equals(call.method)) return call;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    /** Records one request and makes it into an ApiCall, checking a signed path with the key. */
    protected synchronized ApiCall record(String httpMethod, String path, String query, String contentType, byte[] body) {
        ApiCall call = new ApiCall(httpMethod, path, query, contentType, body, key);
        calls.add(call);
        notifyAll();
        return call;
    }

    /** The answer to an API call, from what was handed in. */
    protected synchronized Reply reply(ApiCall call) {
        if (call.method == null) return new Reply(404, null, new byte[0]);
        if (call.isSigned() && !call.signatureOk) return new Reply(403, null, new byte[0]);
        String text = errors.get(call.method);
        if (text == null && responses.containsKey(call.method)) {
            try {
                text = ApiCall.success(call.method, responses.get(call.method), call.isSigned());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (text == null) return new Reply(404, null, new byte[0]);
        return new Reply(200, "application/json; charset=UTF-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
