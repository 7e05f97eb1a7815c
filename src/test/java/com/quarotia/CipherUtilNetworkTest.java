/*
 * Robolectric tests that round-trip text through the cipher types, check Util's time zone and
 * device key, record the network extension cache's listener events, and read HttpAsyncTask replies
 * from the local platform server. The device-key test first writes a fixed ANDROID_ID and creates
 * a session against a started PlatformServer. call() turns the task's asynchronous callback into a
 * return value by waiting until the result slot is filled.
 */
package com.quarotia;

import android.app.Activity;
import android.provider.Settings;

import com.quarotia.cache.NetworkExtensionCache;
import com.quarotia.core.ActivityManager;
import com.quarotia.network.HttpAsyncTask;

import com.zalvovan.host.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilNetworkTest {

    @Test
    public void cipherEachType() {
        Cipher rc4 = new Cipher(CipherType.RC4_40, "Key", null);
        // The ciphertext is 18 characters for 9 plaintext bytes, which fits a stream cipher
        // written as two hex digits per byte.
        assertEquals("bbf316e8d940af0ad3", rc4.encrypt("Plaintext"));
        assertEquals("Plaintext", rc4.decrypt("bbf316e8d940af0ad3"));
        // Changing a single key character must change the decrypted output.
        assertNotEquals("Plaintext", new Cipher(CipherType.RC4_40, "Kez", null).decrypt("bbf316e8d940af0ad3"));

        String key = "000102030405060708090a0b0c0d0e0f", iv = "0f0e0d0c0b0a09080706050403020100";
        Cipher aes = new Cipher(CipherType.AES_128_CBC, key, iv);
        String encrypted = aes.encrypt("hello, world");
        // The 12 text bytes pad up to one 16-byte block, which is 32 characters when written as
        // hex.
        assertEquals(32, encrypted.length());
        assertEquals("hello, world", aes.decrypt(encrypted));
        // A wrong key fails the padding check (null) or gives other text.
        String wrong = new Cipher(CipherType.AES_128_CBC, "ff" + key.substring(2), iv).decrypt(encrypted);
        // Only inequality is asserted, so a null result from a failed padding check also passes.
        assertNotEquals("hello, world", wrong);
    }

    @Test
    public void utilTimeZoneAndDeviceKey() throws Exception {
        // The offset is a sign followed by exactly four digits, for example "+0900" or "-0500".
        assertTrue(Util.getTimeZone().matches("[+-]\\d{4}"));
        // Clearing the current activity removes whatever an earlier test left, so the key must
        // read as null before a session exists.
        ActivityManager.getInstance().setActivity(null);
        assertNull(Util.getNMDeviceKey());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id (Robolectric's device has none set).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // createSession reads the configured server URL, so the URL is set before the call.
        Configuration.setGMC2Url(PlatformServer.start().url());
        assertTrue(Session.createSession(activity));
        // After the session is created, the key equals the ANDROID_ID written above.
        assertEquals("9774d56d682e549c", Util.getNMDeviceKey());
    }

    /** The network cache tells the app's listener of a put, an update and a removal. */
    @Test
    public void networkCacheNotifiesListeners() {
        List<String> events = new ArrayList<String>();
        NetworkExtensionCache cache = NetworkExtensionCache.getInstance();
        // Each callback is recorded as "event key", so the whole sequence can be compared in
        // order.
        cache.registerListener(new NetworkExtensionCache.CacheEventListener() {
            public void notifyElementPut(Map<String, Object> map, String key) { events.add("put " + key); }
            public void notifyElementRemoved(Map<String, Object> map, String key) { events.add("removed " + key); }
            public void notifyElementUpdated(Map<String, Object> map, String key) { events.add("updated " + key); }
        });
        cache.put("campaign", "1");
        // A second put on a key that already exists is reported as an update, not as another put.
        cache.put("campaign", "2");
        cache.remove("campaign");
        assertEquals(List.of("put campaign", "updated campaign", "removed campaign"), events);
    }

    @Test
    public void httpAsyncTaskReplyAndError() throws Exception {
        PlatformServer server = PlatformServer.start();
        // The echo route puts the request's name parameter back into JSON, so "a b&c" shows that
        // the space and the ampersand survive encoding on the way out and decoding on the server.
        server.route("/test/echo", request -> PlatformServer.Reply.json("{\"name\":\"" + request.param("name") + "\"}"));

        Object[] reply = call(new HttpAsyncTask(server.url() + "/test/echo", "POST"), "a b&c");
        assertTrue(((Result) reply[0]).isSuccess());
        assertEquals("{\"name\":\"a b&c\"}", reply[1]);

        // No route is registered for /test/none, so the server answers 404, and the task reports
        // its own code 65538 next to that status.
        reply = call(new HttpAsyncTask(server.url() + "/test/none", "GET"), "x");
        assertEquals(65538, ((Result) reply[0]).getCode());
        assertEquals(404, ((Result) reply[0]).getHttpStatusCode());
    }

    private static Object[] call(HttpAsyncTask task, String name) throws InterruptedException {
        // A two-slot array is used because the lambda can only capture an effectively final
        // variable: slot 0 holds the Result and slot 1 holds the response body.
        final Object[] reply = new Object[2];
        task.execute(Collections.singletonMap("name", name), (result, response) -> {
            reply[0] = result;
            reply[1] = response;
        });
        // The wait ends only once a non-null result has been stored, so the response slot is
        // already set when the array is returned.
        ExampleHost.await(() -> reply[0] != null);
        return reply;
    }
}
