// Stand-in for the game platform's session services: the configuration (URL map), device sign-in,
// player-by-channel lookup, channel linking, install, and the phone account (PAuth) service. It
// answers from the request's values and its own in-memory state: players per device key, links
// per channel ID, users registered by join, codes "sent by SMS" (kept in smsOutbox) checked by
// verify.
package platform;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SessionPaths {
    /** A player: their current game token and their channel IDs by channel code. */
    public static class Player {
        public final String playerID;
        public String gameToken;
        public final Map<String, String> channels = new ConcurrentHashMap<String, String>();

        Player(String playerID) {
            this.playerID = playerID;
        }
    }

    /** A phone account. */
    public static class User {
        public String phoneNumber;
        /** Sixteen digits, as the SDK's token check wants. */
        public final String userKey = String.format("%016d", Math.floorMod(new SecureRandom().nextLong(), 10000000000000000L));
        public String password;
        public String mailAddress;
        public String mailStatus = "NONE";
    }

    public final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
    public final Map<String, String> playerByDevice = new ConcurrentHashMap<String, String>();
    /** Channel code + ":" + channel ID -> player ID. */
    public final Map<String, String> links = new ConcurrentHashMap<String, String>();
    /** Device key -> ad key of each install reported. */
    public final Map<String, String> installs = new ConcurrentHashMap<String, String>();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** Phone number -> the last code sent to it; every message sent, for a run to read. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    public final List<String> smsOutbox = new CopyOnWriteArrayList<String>();
    /** Authorization codes given for verified phones and mail addresses. */
    public final Map<String, String> authorizationCodes = new ConcurrentHashMap<String, String>();
    public final Map<String, User> userByAccessToken = new ConcurrentHashMap<String, User>();

    private final SecureRandom random = new SecureRandom();
    /** The password key and IV the configuration gives as KEY_1 and IV_1. */
    private final byte[] key = new byte[16];
    private final byte[] iv = new byte[16];

    public static SessionPaths install(PlatformServer server) {
        SessionPaths paths = new SessionPaths();
        paths.random.nextBytes(paths.key);
        paths.random.nextBytes(paths.iv);
        server.route("/v3/configuration", paths::configuration);
        server.route("/v3/signin", paths::signIn);
        server.route("/v3/players/channel", paths::playerByChannel);
        server.route("/v3/players/load", paths::loadPlayer);
        server.route("/v3/install", paths::install);
        server.route("/v2/channel/set", paths::setChannel);
        server.route("/cn/phone/user", paths::user);
        server.route("/cn/phone/code", paths::sendCode);
        server.route("/cn/phone/code/auth", paths::verifyCode);
        server.route("/login/phone", paths::login);
        server.route("/cn/phone/mail", paths::sendMail);
        server.route("/cn/phone/mail/confirm", paths::confirmMail);
        server.route("/cn/phone/mail/auth", paths::mailStatus);
        server.route("/cn/phone/profile", paths::profile);
        server.route("/cn/phone/change", paths::changePhone);
        server.route("/cn/phone/password", paths::setPassword);
        return paths;
    }

    private static PlatformServer.Reply reply(int resultCode, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("resultCode", resultCode).put("resultMessage", message);
        if (data != null)
            json.put("resultData", data);
        return PlatformServer.Reply.json(json);
    }

    // ------------------------------- session -------------------------------

    /** Every URL the SDK reads points back at this server (the host the request came to). */
    PlatformServer.Reply configuration(PlatformServer.Request r) throws Exception {
        String base = "http://" + r.headers.get("host");
        JSONObject urls = new JSONObject();
        for (String name : new String[] {"authUrl", "weChatUrl", "chinaAuthenticateUrl", "chinaPAuthUrl", "gmc2_url"})
            urls.put(name, base);
        urls.put("chinaPolicyUrl", base + "/policy");
        urls.put("consultUrl", base + ViewPaths.CONSULT);
        urls.put("noticeUrl", base + ViewPaths.NOTICE);
        urls.put("logUrl", base + "/log");
        urls.put("couponUrl", base + GamePagePaths.COUPON);
        urls.put("promotionUrl", base + GamePagePaths.PROMOTION);
        urls.put("gameReviewUrl", base + GamePagePaths.GAME_REVIEW);
        urls.put("termsOfServiceUrl", base + GamePagePaths.TERMS_OF_SERVICE);
        urls.put("KEY_1", Base64.getEncoder().encodeToString(key));
        urls.put("IV_1", Base64.getEncoder().encodeToString(iv));
        return PlatformServer.Reply.json(new JSONObject().put("resultCode", 200).put("resultMessage", "OK")
                .put("gameCode", r.param("gameCode")).put("urls", urls));
    }

    /** The device key's player (a new one for a new key), with a new game token. */
    PlatformServer.Reply signIn(PlatformServer.Request r) throws Exception {
        String deviceKey = r.param("deviceKey");
        if (deviceKey == null || deviceKey.isEmpty())
            return reply(400, "deviceKey is missing", null);
        String playerID = playerByDevice.computeIfAbsent(deviceKey, k -> newPlayer().playerID);
        return playerReply(players.get(playerID), r);
    }

    private Player newPlayer() {
        Player player = new Player(String.format("%016X", random.nextLong()));
        players.put(player.playerID, player);
        return player;
    }

    private PlatformServer.Reply playerReply(Player player, PlatformServer.Request r) throws Exception {
        player.gameToken = UUID.randomUUID().toString();
        String locale = r.param("locale");
        String country = locale != null && locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : "";
        return PlatformServer.Reply.json(new JSONObject().put("resultCode", 200).put("resultMessage", "OK")
                .put("playerID", player.playerID).put("gameToken", player.gameToken)
                .put("countryCode", country).put("world", r.param("zone")));
    }

    /** The player signed in with this game token, or null. */
    private Player signedIn(PlatformServer.Request r) {
        Player player = r.param("playerID") == null ? null : players.get(r.param("playerID"));
        return player != null && player.gameToken != null && player.gameToken.equals(r.param("gameToken")) ? player : null;
    }

    PlatformServer.Reply playerByChannel(PlatformServer.Request r) throws Exception {
        Player player = signedIn(r);
        if (player == null)
            return reply(401, "invalid gameToken", null);
        String code = r.param("channelCode");
        String owner = links.get(code + ":" + r.param("channelID"));
        String held = player.channels.get(code);
        return PlatformServer.Reply.json(new JSONObject().put("resultCode", 200).put("resultMessage", "OK")
                .put("playerID", owner == null ? "" : owner).put("channelID", held == null ? "" : held));
    }

    /** The channel ID's owner becomes the device's player (the caller proved the channel sign-in). */
    PlatformServer.Reply loadPlayer(PlatformServer.Request r) throws Exception {
        String deviceKey = r.param("deviceKey");
        String current = playerByDevice.get(deviceKey == null ? "" : deviceKey);
        Player currentPlayer = current == null ? null : players.get(current);
        if (currentPlayer == null || !currentPlayer.gameToken.equals(r.param("gameToken")))
            return reply(401, "invalid gameToken", null);
        String owner = links.get(r.param("channelCode") + ":" + r.param("channelID"));
        if (owner == null || !owner.equals(r.param("playerID")))
            return reply(404, "channel ID is not the player's", null);
        playerByDevice.put(deviceKey, owner);
        return playerReply(players.get(owner), r);
    }

    PlatformServer.Reply install(PlatformServer.Request r) throws Exception {
        if (r.param("deviceKey") == null || r.param("adKey") == null)
            return reply(400, "deviceKey and adKey are required", null);
        installs.put(r.param("deviceKey"), r.param("adKey"));
        return reply(200, "OK", null);
    }

    /** Links the channel's ID (its open ID, or the PAuth user of its access token) to the player. */
    PlatformServer.Reply setChannel(PlatformServer.Request r) throws Exception {
        Player player = signedIn(r);
        String channelID = r.param("qqOpenId") != null ? r.param("qqOpenId") : r.param("wechatOpenId");
        if (channelID == null && r.param("channelAccessToken") != null) {
            User user = userByAccessToken.get(r.param("channelAccessToken"));
            channelID = user == null ? null : user.userKey;
        }
        JSONObject json = new JSONObject();
        String code = r.param("channelCode");
        if (player == null) {
            json.put("resultCode", 401).put("resultMessage", "invalid gameToken").put("errorCode", 1);
        } else if (channelID == null) {
            json.put("resultCode", 400).put("resultMessage", "no channel ID").put("errorCode", 2);
        } else if (links.containsKey(code + ":" + channelID) || player.channels.containsKey(code)) {
            json.put("resultCode", 409).put("resultMessage", "already linked").put("errorCode", 3);
        } else {
            links.put(code + ":" + channelID, player.playerID);
            player.channels.put(code, channelID);
            json.put("resultCode", 200).put("resultMessage", "OK").put("errorCode", 0);
        }
        return PlatformServer.Reply.json(json);
    }

    // ------------------------------- phone accounts -------------------------------

    private User byToken(PlatformServer.Request r) {
        String authorization = r.headers.get("authorization");
        return authorization == null ? null : userByAccessToken.get(authorization.replace("Bearer ", ""));
    }

    private String newAuthorizationCode(String forWhom) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        authorizationCodes.put(forWhom, code);
        return code;
    }

    /** GET: does the phone have an account (10404: no). POST: join with a verified phone. */
    PlatformServer.Reply user(PlatformServer.Request r) throws Exception {
        String phone = r.param("phoneNumber");
        if ("GET".equals(r.method))
            return users.containsKey(phone) ? reply(200, "OK", null) : reply(10404, "no such user", null);
        if (users.containsKey(phone))
            return reply(20002, "already joined", null);
        if (!r.param("authorizationCode").equals(authorizationCodes.get(phone)))
            return reply(20101, "authorizationCode does not match", null);
        User user = new User();
        user.phoneNumber = phone;
        users.put(phone, user);
        return reply(200, "OK", null);
    }

    PlatformServer.Reply sendCode(PlatformServer.Request r) throws Exception {
        String phone = r.param("phoneNumber");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsOutbox.add(phone + " " + code);
        return reply(200, "OK", new JSONObject().put("expiredInterval", 180).put("refreshInterval", 60));
    }

    PlatformServer.Reply verifyCode(PlatformServer.Request r) throws Exception {
        String phone = r.param("phoneNumber");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.param("code")))
            return reply(20101, "code does not match", null);
        smsCodes.remove(phone);
        return reply(200, "OK", new JSONObject().put("authorizationCode", newAuthorizationCode(phone)));
    }

    /** requestType 1: a verified phone's authorization code; 2: the password (AES with KEY_1/IV_1). */
    PlatformServer.Reply login(PlatformServer.Request r) throws Exception {
        User user = users.get(r.param("phoneNumber"));
        if (user == null)
            return reply(10404, "no such user", null);
        boolean passed = "1".equals(r.param("requestType"))
                ? r.param("authorizationCode").equals(authorizationCodes.get(user.phoneNumber))
                : user.password != null && user.password.equals(decrypt(r.param("password")));
        if (!passed)
            return reply(10401, "authentication failed", null);
        String accessToken = UUID.randomUUID().toString();
        userByAccessToken.put(accessToken, user);
        return reply(200, "OK", new JSONObject().put("accessToken", accessToken).put("userKey", user.userKey));
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }

    /** The mail holds a link to /cn/phone/mail/confirm (kept in smsOutbox too, as sent messages). */
    PlatformServer.Reply sendMail(PlatformServer.Request r) throws Exception {
        User user = byToken(r);
        if (user == null)
            return reply(401, "invalid accessToken", null);
        user.mailAddress = r.param("mailAddress");
        user.mailStatus = "WAIT";
        smsOutbox.add(user.mailAddress + " /cn/phone/mail/confirm?mailAddress=" + user.mailAddress);
        return reply(200, "OK", new JSONObject().put("expiredInterval", 172800));
    }

    PlatformServer.Reply confirmMail(PlatformServer.Request r) throws Exception {
        for (User user : users.values())
            if (r.param("mailAddress").equals(user.mailAddress))
                user.mailStatus = "DONE";
        return PlatformServer.Reply.html("<p>confirmed</p>");
    }

    PlatformServer.Reply mailStatus(PlatformServer.Request r) throws Exception {
        for (User user : users.values()) {
            if (r.param("mailAddress").equals(user.mailAddress)) {
                JSONObject data = new JSONObject().put("authorizationStatus", user.mailStatus);
                if ("DONE".equals(user.mailStatus))
                    data.put("authorizationCode", newAuthorizationCode(user.mailAddress));
                return reply(200, "OK", data);
            }
        }
        return reply(200, "OK", new JSONObject().put("authorizationStatus", "NONE"));
    }

    PlatformServer.Reply profile(PlatformServer.Request r) throws Exception {
        User user = byToken(r);
        if (user == null)
            return reply(401, "invalid accessToken", null);
        JSONObject data = new JSONObject().put("passwordYn", user.password == null ? "N" : "Y")
                .put("phoneNumber", user.phoneNumber);
        if (user.mailAddress != null && "DONE".equals(user.mailStatus))
            data.put("passwordMail", user.mailAddress);
        return reply(200, "OK", data);
    }

    /** A new phone, verified by its own code, with the account's verified phone or mail code. */
    PlatformServer.Reply changePhone(PlatformServer.Request r) throws Exception {
        User user = byToken(r);
        if (user == null)
            return reply(401, "invalid accessToken", null);
        String newPhone = r.param("newPhoneNumber");
        String proof = "1".equals(r.param("authorizationType")) ? user.phoneNumber : user.mailAddress;
        if (!r.param("newAuthorizationCode").equals(authorizationCodes.get(newPhone))
                || proof == null || !r.param("authorizationCode").equals(authorizationCodes.get(proof)))
            return reply(20101, "authorizationCode does not match", null);
        users.remove(user.phoneNumber);
        user.phoneNumber = newPhone;
        users.put(newPhone, user);
        return reply(200, "OK", null);
    }

    PlatformServer.Reply setPassword(PlatformServer.Request r) throws Exception {
        User user = byToken(r);
        if (user == null)
            return reply(401, "invalid accessToken", null);
        String code = r.param("authorizationCode");
        if (!code.equals(authorizationCodes.get(user.phoneNumber)) && !code.equals(authorizationCodes.get(String.valueOf(user.mailAddress))))
            return reply(20101, "authorizationCode does not match", null);
        user.password = decrypt(r.param("password"));
        return reply(200, "OK", null);
    }
}
