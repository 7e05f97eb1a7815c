// Stand-in for the nmss game-security SDK's nmss.app.NmssSa (the anti-cheat client; the SDK can't
// be had here). It keeps what the game hands it as events (start, server token, integrity checks,
// pause and resume, touch points) and derives a cert value from the token and the app's package.
package nmss.app;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class NmssSa {
    private static NmssSa instance;

    public final List<String> events = new ArrayList<String>();
    private Activity activity;

    public static synchronized NmssSa getInstObj() {
        if (instance == null)
            instance = new NmssSa();
        return instance;
    }

    public synchronized void init(Activity activity, Object listener) {
        this.activity = activity;
        events.add("init " + activity.getPackageName());
    }

    public synchronized void run(String token) {
        events.add("run " + token);
    }

    /** A value the server can check: the token signed with the app's package, "" before init. */
    public synchronized String getCertValue(String token) {
        if (activity == null || token == null)
            return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((activity.getPackageName() + ":" + token).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized void detectApkIntgError(boolean useUio, boolean usePsa) {
        events.add("detectApkIntgError " + useUio + " " + usePsa);
    }

    public synchronized void onPause() {
        events.add("pause");
    }

    public synchronized void onResume() {
        events.add("resume");
    }

    public synchronized void GetPoint(float x, float y) {
        events.add("point " + x + "," + y);
    }
}
