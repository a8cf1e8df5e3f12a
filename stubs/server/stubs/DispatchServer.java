// Stand-in for the taxi company's dispatch server (HTTPS API and Socket.IO), in-process on localhost.
package stubs;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * Stands in for the taxi company's dispatch server, in-process on 127.0.0.1 over TLS (LocalTls),
 * on one port that serves what the app reaches through the settings "port" and "udp_port":
 * - the signed API that DccApi calls (POST /api/client_key/{ck}/method/{m}/random/{r}/sig/{sig}),
 *   also the "upload" method of ChatPanel and ActivityCamera;
 * - POST /api/cars/tracker ("tracker"), GET /api/orders/driver_history/{client}/{range}
 *   ("driver_history") and GET /api/orders/driver_history_statistics/{client}
 *   ("driver_history_statistics") of NotificationService;
 * - GET /images/... (files handed in with putFile);
 * - the Socket.IO server (path /socket.io/, protocol of socket.io-client 2.x) that
 *   NotificationService connects to: it records every event the app emits, with its arguments,
 *   and emits to the connected driver whatever event and payload the caller asks for.
 * It answers only from what the test or the run hands in (put, setError, putFile, emit).
 */
public final class DispatchServer extends ApiStandIn {

    /** One Socket.IO event that the app emitted. */
    public static final class SocketEvent {
        public final String name;
        /** As decoded by the server: String, Integer, Long, Double, Boolean, JSONObject, JSONArray. */
        public final List<Object> args;

        SocketEvent(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + " " + args;
        }
    }

    private final Map<String, byte[]> files = new HashMap<>();
    private final List<SocketEvent> events = new ArrayList<>();
    private final Set<SocketIoSocket> drivers = new HashSet<>();
    private final EngineIoServer engineIo = new EngineIoServer();
    private Server jetty;
    private int port;

    /** @param key the company's key (setting "key") that the app signs its API calls with */
    public DispatchServer(String key) {
        super(key);
        SocketIoNamespace namespace = new SocketIoServer(engineIo).namespace("/");
        namespace.on("connection", connectionArgs -> {
            SocketIoSocket socket = (SocketIoSocket) connectionArgs[0];
            socket.registerAllEventListener((name, args) -> {
                synchronized (this) {
                    events.add(new SocketEvent(name, args));
                    notifyAll();
                }
            });
            socket.on("disconnect", args -> {
                synchronized (this) {
                    drivers.remove(socket);
                    notifyAll();
                }
            });
            synchronized (this) {
                drivers.add(socket);
                notifyAll();
            }
        });
    }

    /** Starts on a free port. */
    public DispatchServer start() throws Exception {
        return start(0);
    }

    /** Starts on the given port (0 = a free one), bound to 127.0.0.1 only. */
    public DispatchServer start(int wantedPort) throws Exception {
        SslContextFactory.Server tls = new SslContextFactory.Server();
        tls.setSslContext(LocalTls.serverContext());
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty, tls);
        connector.setHost("127.0.0.1");
        connector.setPort(wantedPort);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder socketIo = new ServletHolder(new SocketIoServlet());
        socketIo.setAsyncSupported(true);
        context.addServlet(socketIo, "/socket.io/*");
        context.addServlet(new ServletHolder(new ApiServlet()), "/");
        jetty.setHandler(context);
        jetty.start();
        port = connector.getLocalPort();
        return this;
    }

    /** The port for the app's settings "port" and "udp_port"; setting "host" is "localhost" (see LocalTls). */
    public int port() {
        return port;
    }

    public void stop() throws Exception {
        if (jetty != null) jetty.stop();
        engineIo.shutdown();
    }

    /** Serve the bytes at GET path (e.g. "/images/cars/7/auto_min.jpg"; the query is ignored). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** Every event the app emitted so far, in order. */
    public synchronized List<SocketEvent> events() {
        return new ArrayList<>(events);
    }

    /** The events of one name, in order. */
    public synchronized List<SocketEvent> events(String name) {
        List<SocketEvent> found = new ArrayList<>();
        for (SocketEvent event : events) {
            if (event.name.equals(name)) found.add(event);
        }
        return found;
    }

    /** Waits until the app has emitted the event; returns the first one, or null on timeout. */
    public synchronized SocketEvent awaitEvent(String name, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (SocketEvent event : events) {
                if (event.name.equals(name)) return event;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    /** How many drivers are connected over Socket.IO now. */
    public synchronized int driverCount() {
        return drivers.size();
    }

    /** Waits until a driver is connected; false on timeout. */
    public synchronized boolean awaitDriver(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (drivers.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    /**
     * Emits a server event with its payload to every connected driver. Payload items go out as
     * given: a String, a number, a JSONObject or JSONArray (the app casts "balance" and
     * "new message" payloads to JSONObject and parses most others from their text).
     */
    public void emit(String event, Object... args) {
        List<SocketIoSocket> targets;
        synchronized (this) {
            targets = new ArrayList<>(drivers);
        }
        for (SocketIoSocket socket : targets) {
            socket.send(event, args);
        }
    }

    /** Cuts every driver's socket from the server side, as a server that drops the connection. */
    public void dropDrivers() {
        List<SocketIoSocket> targets;
        synchronized (this) {
            targets = new ArrayList<>(drivers);
        }
        for (SocketIoSocket socket : targets) {
            socket.disconnect(true);
        }
    }

    /** Engine.IO over long polling and WebSocket, at /socket.io/. */
    private final class SocketIoServlet extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((request, response) -> new JettyWebSocketHandler(engineIo));
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            engineIo.handleRequest(request, response);
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            engineIo.handleRequest(request, response);
        }

        @Override
        protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws IOException {
            engineIo.handleRequest(request, response);
        }
    }

    /** The HTTPS API and the files. */
    private final class ApiServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            ApiCall call = record(request.getMethod(), request.getRequestURI(), request.getQueryString(),
                    request.getContentType(), request.getInputStream().readAllBytes());
            Reply reply;
            if (call.path.startsWith("/images/")) {
                byte[] file;
                synchronized (DispatchServer.this) {
                    file = files.get(call.path);
                }
                reply = file == null ? new Reply(404, null, new byte[0])
                        : new Reply(200, URLConnection.guessContentTypeFromName(call.path), file);
            } else {
                reply = reply(call);
            }
            response.setStatus(reply.status);
            if (reply.contentType != null) response.setContentType(reply.contentType);
            response.setContentLength(reply.body.length);
            response.getOutputStream().write(reply.body);
        }
    }
}
