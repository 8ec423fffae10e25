package songserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the song server, the other program that tells the app on the local network which
 * song to show. A WebSocket server: for each line the operator types on standard input,
 * "song::source::package::verse::psalm" (fields left out are empty), it sends every connected app
 * {time, source, song, package, verse[, psalm]}, timed when sent.
 * Start: SongServer PORT
 */
public class SongServer extends WebSocketServer {
    public SongServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Sends the message for one operator line to every connected app. */
    public void announce(String line) {
        String[] fields = line.split("::", -1);
        String[] keys = {"song", "source", "package", "verse", "psalm"};
        JSONObject message = new JSONObject();
        try {
            message.put("time", System.currentTimeMillis());
            for (int i = 0; i < keys.length; i++) {
                String value = i < fields.length ? fields[i] : "";
                if (i < 4 || !value.isEmpty()) message.put(keys[i], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        broadcast(message.toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("connected: " + conn.getRemoteSocketAddress() + " origin " + handshake.getFieldValue("origin"));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("disconnected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        System.out.println("song server on port " + getPort());
    }

    public static void main(String[] args) throws Exception {
        SongServer server = new SongServer(new InetSocketAddress(Integer.parseInt(args[0])));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) server.announce(line);
        server.stop();
    }
}
