/*
 * Stand-in for the two servers the app names, which can't be had here: radio-server.example (the
 * stations list and the song name of a station) and reports.example (reports of failing and working
 * stations). It listens on 127.0.0.1:80; the test JVM's -Djdk.net.hosts.file points both names at
 * this machine. The stations come from a JSON file in the format ParserJson reads, where a station's
 * "song" is what the song endpoint answers for its nid; every report received is kept.
 */
package radioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioServer {
    private static final String SONG_PATH = "/appserver/v3/get/song/1/json/";

    private final HttpServer server;
    private final String stations;
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    /** Serves the file named by the system property radio.stations, else stubs/stations.json. */
    public RadioServer() throws IOException {
        this(new File(System.getProperty("radio.stations", "stubs/stations.json")));
    }

    public RadioServer(File stationsFile) throws IOException {
        stations = new String(Files.readAllBytes(stationsFile.toPath()), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/appserver/v3/get/stations/1/json", ex -> answer(ex, stations));
        server.createContext(SONG_PATH, ex -> answer(ex, song(ex.getRequestURI().getPath().substring(SONG_PATH.length()))));
        server.createContext("/status_network/reports.php", ex -> {
            Map<String, String> report = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                report.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            reports.add(report);
            answer(ex, "ok");
        });
        server.start();
    }

    /** The reports received, oldest first, each as its query parameters. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private String song(String nid) {
        String name = "";
        try {
            JSONArray list = new JSONObject(stations).getJSONArray("stations");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optString("nid").equals(nid)) {
                    name = list.getJSONObject(i).optString("song");
                }
            }
        } catch (JSONException e) {
            // A file without a stations list has no songs either.
        }
        return "{\"name\": " + JSONObject.quote(name) + "}";
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
