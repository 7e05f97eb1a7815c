// Stand-in for the WeChat channel's servers: the platform's code exchange (chinaAuthenticateUrl
// /oauth/token) and WeChat's token refresh and profile (weChatUrl /sns/oauth2/refresh_token,
// /sns/userinfo). WeChat's servers can't be had: here an authorization code stands for the WeChat
// user who granted it (the same code, the same user); every answer comes from the request's values
// and the grants given here.
package platform;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ChannelPaths {
    private static final int ACCESS_TOKEN_SECONDS = 7200;

    /** What a sign-in gave: the app, the user's open ID for it and when the access token expires. */
    private static class Grant {
        final String appId;
        final String openId;
        long expiresAt;

        Grant(String appId, String code) {
            this.appId = appId;
            this.openId = "o" + UUID.nameUUIDFromBytes(("wechat:" + appId + ":" + code).getBytes()).toString().replace("-", "");
        }
    }

    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<String, Grant>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<String, Grant>();

    static void install(PlatformServer server) {
        ChannelPaths paths = new ChannelPaths();
        server.route("/oauth/token", paths::token);
        server.route("/sns/oauth2/refresh_token", paths::refresh);
        server.route("/sns/userinfo", paths::userInfo);
    }

    /** An authorization code WeChat gave the app, exchanged for its user's tokens. */
    private PlatformServer.Reply token(PlatformServer.Request request) throws Exception {
        String code = request.param("code");
        String clientId = request.param("clientId");
        if (!"authorization_code".equals(request.param("grantType")) || isEmpty(clientId) || isEmpty(code))
            return PlatformServer.Reply.json(new JSONObject().put("resultCode", 400).put("resultMessage", "invalid request"));
        Grant grant = new Grant(clientId, code);
        String refreshToken = newToken();
        refreshTokens.put(refreshToken, grant);
        JSONObject data = accessToken(grant).put("refresh_token", refreshToken)
                .put("extra_datas", new JSONObject().put("openid", grant.openId));
        return PlatformServer.Reply.json(new JSONObject().put("resultCode", 200).put("resultMessage", "success").put("resultData", data));
    }

    private PlatformServer.Reply refresh(PlatformServer.Request request) throws Exception {
        String refreshToken = request.param("refresh_token");
        Grant grant = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (!"refresh_token".equals(request.param("grant_type")) || grant == null || !grant.appId.equals(request.param("appid")))
            return error("invalid refresh_token");
        return PlatformServer.Reply.json(accessToken(grant).put("refresh_token", refreshToken).put("openid", grant.openId));
    }

    private PlatformServer.Reply userInfo(PlatformServer.Request request) throws Exception {
        String accessToken = request.param("access_token");
        Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
        if (grant == null || grant.expiresAt <= System.currentTimeMillis() || !grant.openId.equals(request.param("openid")))
            return error("invalid access_token");
        return PlatformServer.Reply.json(new JSONObject().put("openid", grant.openId)
                .put("nickname", "WeChat user " + grant.openId.substring(1, 7))
                .put("headimgurl", "https://wechat.example/avatar/" + grant.openId));
    }

    /** A new access token for the grant, as the fields both token answers share. */
    private JSONObject accessToken(Grant grant) throws Exception {
        String accessToken = newToken();
        grant.expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L;
        accessTokens.put(accessToken, grant);
        return new JSONObject().put("access_token", accessToken).put("expires_in", ACCESS_TOKEN_SECONDS);
    }

    private static PlatformServer.Reply error(String message) throws Exception {
        return PlatformServer.Reply.json(new JSONObject().put("errcode", 401).put("errmsg", message));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
