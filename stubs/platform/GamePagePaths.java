// Stand-in for the game platform's coupon, promotion, game review and terms of service pages and
// its game market list (the session's couponUrl, promotionUrl, gameReviewUrl, termsOfServiceUrl and
// gmc2_url point here). Pages and answers come from the request's values and this class's
// in-memory state: the coupons redeemed, the opinions sent, the games added.
package platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves HTML pages and JSON answers for the routes registered in install, keeping its state in
 * static maps that every request shares for as long as the class is loaded. Store entries are
 * added through addGame: a game code with no entry for the asked market gets 404 from gameReview,
 * and market lists nothing for it. A coupon is refused when its code is empty or already recorded
 * under the same gameCode/playerId key, so each code redeems once per player and game.
 */
public class GamePagePaths {
    public static final String COUPON = "/coupon";
    public static final String PROMOTION = "/promotion";
    public static final String GAME_REVIEW = "/gamereview";
    public static final String TERMS_OF_SERVICE = "/termsofservice";

    /** Coupon codes redeemed per gameCode/playerId. */
    static final Map<String, List<String>> coupons = new ConcurrentHashMap<String, List<String>>();
    /** Opinions sent per gameCode. */
    static final Map<String, List<String>> opinions = new ConcurrentHashMap<String, List<String>>();
    /** Store entries ({storeName, packageName, marketUrl}) per game code. */
    static final Map<String, List<String[]>> games = new ConcurrentHashMap<String, List<String[]>>();

    static void install(PlatformServer server) {
        server.route(COUPON, GamePagePaths::coupon);
        server.route(PROMOTION, GamePagePaths::promotion);
        server.route(GAME_REVIEW, GamePagePaths::gameReview);
        server.route(TERMS_OF_SERVICE, GamePagePaths::termsOfService);
        server.route("/games/market", GamePagePaths::market);
    }

    /** Adds a game's entry for a store, as the platform's game tool would. */
    public static void addGame(String gameCode, String storeName, String packageName, String marketUrl) {
        games.computeIfAbsent(gameCode, k -> new ArrayList<String[]>()).add(new String[] {storeName, packageName, marketUrl});
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The player's coupon box; redeeming a code records it and answers with the reward link. */
    private static PlatformServer.Reply coupon(PlatformServer.Request r) {
        String key = r.param("gameCode") + "/" + r.param("playerId");
        List<String> list = coupons.computeIfAbsent(key, k -> new ArrayList<String>());
        String query = "?gameCode=" + ViewPaths.escape(r.param("gameCode")) + "&amp;playerId=" + ViewPaths.escape(r.param("playerId"));
        if (r.path.endsWith("/redeem")) {
            if (r.param("code") == null || r.param("code").isEmpty() || list.contains(r.param("code")))
                return PlatformServer.Reply.html(page("Coupon", "<p>This coupon can't be used.</p><a href=\"" + COUPON + query + "\">Back</a>"));
            list.add(r.param("code"));
            return PlatformServer.Reply.html(page("Coupon", "<script>location.href='http://receiverewardok?action=http://"
                    + r.headers.get("host") + COUPON + query.replace("&amp;", "&") + "';</script>"));
        }
        return PlatformServer.Reply.html(page("Coupon", "<p>Coupons used: " + ViewPaths.escape(String.join(", ", list)) + "</p>"
                + "<form method=\"post\" action=\"" + COUPON + "/redeem" + query + "\">Code <input name=\"code\"> <input type=\"submit\"></form>"
                + "<a href=\"commonwebshop://click?productCode=" + ViewPaths.escape(r.param("gameCode")) + "_coupon\">Shop</a>"));
    }

    private static PlatformServer.Reply promotion(PlatformServer.Request r) {
        String product = ViewPaths.escape(r.param("gameCode")) + "_promotion_" + ViewPaths.escape(r.param("location"));
        return PlatformServer.Reply.html(page("Promotion", "<p>Promotion " + ViewPaths.escape(r.param("location")) + " for "
                + ViewPaths.escape(r.param("playerId")) + "</p><a href=\"commonwebshop://click?productCode=" + product + "\">Buy " + product + "</a>"));
    }

    /** The review of a game (404 for a game not added); its opinion page records what is sent. */
    private static PlatformServer.Reply gameReview(PlatformServer.Request r) {
        String gameCode = r.param("gameCode");
        List<String> sent = opinions.computeIfAbsent(String.valueOf(gameCode), k -> new ArrayList<String>());
        if (r.path.endsWith("/opinion")) {
            if (r.param("opinion") != null)
                sent.add(r.param("opinion"));
            return PlatformServer.Reply.html(page("Opinion", "<p>Opinions received: " + sent.size() + "</p>"
                    + "<form method=\"post\" action=\"" + GAME_REVIEW + "/opinion?gameCode=" + ViewPaths.escape(gameCode) + "\">"
                    + "<textarea name=\"opinion\"></textarea><input type=\"submit\"></form>"));
        }
        String marketUrl = null;
        for (String[] game : games.getOrDefault(String.valueOf(gameCode), new ArrayList<String[]>()))
            if (game[0].equalsIgnoreCase(r.param("market")))
                marketUrl = game[2];
        if (marketUrl == null)
            return PlatformServer.Reply.json(404, "{\"error\":\"no game " + gameCode + " in store " + r.param("market") + "\"}");
        return PlatformServer.Reply.json("{\"title\":" + quote("Enjoying " + gameCode + "?")
                + ",\"description\":" + quote("Rate it in " + r.param("market") + " or tell us what you think.")
                + ",\"marketUrl\":" + quote(marketUrl)
                + ",\"opinionUrl\":" + quote("http://" + r.headers.get("host") + GAME_REVIEW + "/opinion?gameCode=" + gameCode) + "}");
    }

    private static PlatformServer.Reply termsOfService(PlatformServer.Request r) {
        String type = String.valueOf(r.param("type"));
        String title = type.equals("location") ? "Location information terms" : type.equals("personal") ? "Personal information policy" : "Terms of service";
        return PlatformServer.Reply.html(page(title, "<h1>" + title + "</h1><p>" + title + " of " + ViewPaths.escape(r.param("gameCode")) + ".</p>"));
    }

    /** GET /games/market/<gameCode>: the game's store entries. */
    private static PlatformServer.Reply market(PlatformServer.Request r) {
        List<String> list = new ArrayList<String>();
        for (String[] game : games.getOrDefault(r.path.substring(r.path.lastIndexOf('/') + 1), new ArrayList<String[]>()))
            list.add("{\"storeName\":" + quote(game[0]) + ",\"packageName\":" + quote(game[1]) + ",\"marketUrl\":" + quote(game[2]) + "}");
        return PlatformServer.Reply.json("{\"games\":[" + String.join(",", list) + "]}");
    }
}
