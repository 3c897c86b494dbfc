/*
 * Stand-in for the game's backend on this machine: it seeds the in-memory Firebase Realtime
 * Database stand-in with QUESTIONS_LIST and ANSWERS_LIST, and runs the content server that
 * UpdateCheckerWebActivity reads QUESTIONS and ANSWERS from, on 127.0.0.1. Both come from the
 * data files stubs/data/QUESTIONS and stubs/data/ANSWERS, one entry a line.
 */
package standin;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Backend {

    public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));

    private HttpServer contentServer;

    /** Seeds the database; returns the number of questions and answers written. */
    public static int seed() throws IOException {
        List<String> questions = read("QUESTIONS");
        List<String> answers = read("ANSWERS");
        FirebaseDatabase.getInstance().getReference("QUESTIONS_LIST").setValue(questions);
        FirebaseDatabase.getInstance().getReference("ANSWERS_LIST").setValue(answers);
        return questions.size() + answers.size();
    }

    static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8);
    }

    /** Starts the content server on a free local port and returns its base URL. */
    public String startContentServer() throws IOException {
        contentServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        contentServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(DATA, exchange.getRequestURI().getPath().substring(1));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        contentServer.start();
        return "http://127.0.0.1:" + contentServer.getAddress().getPort() + "/";
    }

    public void stopContentServer() {
        if (contentServer != null) {
            contentServer.stop(0);
            contentServer = null;
        }
    }
}
