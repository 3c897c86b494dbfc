/*
 * Stand-in for the push service (FCM's legacy HTTP send endpoint) on this machine: an HTTP server on
 * 127.0.0.1 that keeps every push it is sent (the JSON body) and answers as FCM does, with one
 * success per registration id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushReceiver {

    /** The bodies of the pushes received, in arrival order. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

    private HttpServer server;

    /** Starts on a free local port and returns the send URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                int status = 200;
                try {
                    JSONObject push = new JSONObject(read(exchange.getRequestBody()));
                    int ids = push.getJSONArray("registration_ids").length();
                    received.add(push);
                    reply = ("{\"success\":" + ids + ",\"failure\":0}").getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 400;
                    reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
