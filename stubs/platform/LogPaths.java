// Stand-in for the game platform's log server. It keeps every log request it receives (the body
// is "body=" and the JSON envelope, gzip-decoded by PlatformServer) and prints it, so a run shows
// what reached it; it answers "OK" to a body it can read and "RETRY" to one it cannot.
package platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogPaths {
    /** The envelopes received, in order: I_PID, I_GameCode, I_LogDes (the logs) and the rest. */
    public static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

    static void install(PlatformServer server) {
        server.route("/log", request -> {
            String body = new String(request.body, StandardCharsets.UTF_8);
            try {
                JSONObject envelope = new JSONObject(body.substring(body.indexOf('=') + 1));
                logs.add(envelope);
                System.out.println("log server got " + envelope);
                return new PlatformServer.Reply(200, "text/plain", "OK");
            } catch (JSONException e) {
                return new PlatformServer.Reply(400, "text/plain", "RETRY");
            }
        });
    }
}
