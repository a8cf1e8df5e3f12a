// Stand-in for the central "detect" service (ping, driver code to server), in-process on localhost.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the central "detect" service that the app's detect client calls with the API
 * settings VarApplication.apiHost, apiId and apiKey: "ping", and "detect_server_by_driver_code"
 * (form field driver_code), which answers with the taxi company's servers (host, port, key...,
 * read by ActivityDetect.handleDetect from response.servers). In-process on 127.0.0.1 over TLS
 * (LocalTls), JDK HttpsServer.
 *
 * It reads a request like the dispatch API: POST /api/{name}/{value}/method/{m}/random/{r}/sig/{sig},
 * signature checked with the app's own function under the API key (see ApiCall), and answers
 * {"error":0,"response":...} or {"error":N,"error_msg":...} only from what was handed in with
 * put and setError; a correctly signed "ping", which carries no data, it answers itself with
 * {"error":0,"response":{}}, as the service does.
 */
public final class DetectServer extends ApiStandIn {

    private HttpsServer server;

    /** @param apiKey the key the app's detect client signs with (VarApplication.apiKey) */
    public DetectServer(String apiKey) {
        super(apiKey);
    }

    /** Starts on a free port. */
    public DetectServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0 = a free one), bound to the loopback address only. */
    public DetectServer start(int wantedPort) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for VarApplication.apiHost: "localhost:" + port (see LocalTls on the name). */
    public String host() {
        return "localhost:" + port();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ApiCall call = record(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        Reply reply = "ping".equals(call.method) && call.signatureOk
                ? new Reply(200, "application/json; charset=UTF-8", "{\"error\":0,\"response\":{}}\n".getBytes(StandardCharsets.UTF_8))
                : reply(call);
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
