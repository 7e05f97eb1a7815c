// Stand-in for the game platform's real-name authentication, customer support and notice
// services (the session's chinaAuthenticateUrl, consultUrl and noticeUrl point here). Pages and
// answers come from the request's values and this class's in-memory state: the certifications
// made on the authentication page, the inquiries sent from the consult page, the notices added.
package platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewPaths {
    /** The session's chinaAuthenticateUrl is the server itself; consultUrl and noticeUrl are these. */
    public static final String RN_AUTH = "";
    public static final String CONSULT = "/consult";
    public static final String NOTICE = "/notice";

    /** Certified names and ID numbers per gameCode/channelCode/channelUserKey. */
    static final Map<String, List<String>> certifications = new ConcurrentHashMap<String, List<String>>();
    /** Inquiries per gameCode/pinId. */
    static final Map<String, List<String>> inquiries = new ConcurrentHashMap<String, List<String>>();
    /** Notices (title and body) per game code; a notice's seq is its index + 1. */
    static final Map<String, List<String[]>> notices = new ConcurrentHashMap<String, List<String[]>>();

    static void install(PlatformServer server) {
        server.route(RN_AUTH + "/channel/certifications", ViewPaths::certifications);
        server.route(RN_AUTH + "/authentication", ViewPaths::authentication);
        server.route(CONSULT, ViewPaths::consult);
        server.route(NOTICE + "/mobileNotice", ViewPaths::notice);
    }

    /** Adds a notice for a game, as the platform's notice tool would; returns its seq. */
    public static int addNotice(String gameCode, String title, String body) {
        List<String[]> list = notices.computeIfAbsent(gameCode, k -> new ArrayList<String[]>());
        synchronized (list) {
            list.add(new String[] {title, body});
            return list.size();
        }
    }

    private static String userKey(PlatformServer.Request r) {
        return r.param("gameCode") + "/" + r.param("channelCode") + "/" + r.param("channelUserKey");
    }

    private static String missing(PlatformServer.Request r, String... names) {
        for (String name : names)
            if (r.param(name) == null || r.param(name).isEmpty())
                return name;
        return null;
    }

    private static PlatformServer.Reply certifications(PlatformServer.Request r) {
        String missing = missing(r, "gameToken", "channelCode", "channelUserKey", "gameCode", "playerId");
        if (missing != null)
            return PlatformServer.Reply.json("{\"resultCode\":400,\"resultMessage\":\"" + missing + " is required\"}");
        List<String> list = certifications.get(userKey(r));
        // As the service documents its answer: no resultMessage on success.
        return PlatformServer.Reply.json("{\"resultCode\":200,\"resultData\":{\"totalCnt\":"
                + (list == null ? 0 : list.size()) + "}}");
    }

    /** The form; its answer records the certification, then the page goes to authenticationSuccess. */
    private static PlatformServer.Reply authentication(PlatformServer.Request r) {
        String missing = missing(r, "gameToken", "channelCode", "channelUserKey", "gameCode", "playerId");
        if (missing != null)
            return PlatformServer.Reply.html("<html><body><p>" + missing + " is required</p>"
                    + "<a href=\"" + RN_AUTH + "/authenticationCancel\">Close</a></body></html>");
        if (r.path.endsWith("/certify")) {
            certifications.computeIfAbsent(userKey(r), k -> new ArrayList<String>())
                    .add(r.param("name") + " " + r.param("idNumber"));
            return PlatformServer.Reply.html("<html><body><script>location.href='" + RN_AUTH
                    + "/authenticationSuccess';</script></body></html>");
        }
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[] {"gameToken", "channelCode", "channelUserKey", "gameCode", "playerId"})
            hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(escape(r.param(name))).append("\">");
        return PlatformServer.Reply.html("<html><head><title>Real-name authentication</title></head><body>"
                + "<form method=\"post\" action=\"" + RN_AUTH + "/authentication/certify\">" + hidden
                + "Name <input name=\"name\"> ID number <input name=\"idNumber\"> <input type=\"submit\"></form>"
                + "<a href=\"" + RN_AUTH + "/authenticationCancel\">Cancel</a></body></html>");
    }

    /** The page urlparam names; an inquiry sent from the consult page shows on myList. */
    private static PlatformServer.Reply consult(PlatformServer.Request r) {
        String missing = missing(r, "urlparam", "gameCode", "pinId");
        if (missing != null)
            return PlatformServer.Reply.html("<html><body><p>" + missing + " is required</p></body></html>");
        String page = r.param("urlparam");
        List<String> list = inquiries.computeIfAbsent(r.param("gameCode") + "/" + r.param("pinId"), k -> new ArrayList<String>());
        if (r.path.endsWith("/inquiry"))
            list.add(r.param("text"));
        StringBuilder body = new StringBuilder("<h1>Customer support: ").append(escape(page)).append("</h1>");
        if (page.equals("consult"))
            body.append("<form method=\"post\" action=\"" + CONSULT + "/inquiry?urlparam=myList&gameCode=")
                    .append(escape(r.param("gameCode"))).append("&pinId=").append(escape(r.param("pinId")))
                    .append("\"><textarea name=\"text\"></textarea><input type=\"file\" name=\"attachment\"><input type=\"submit\"></form>");
        if (page.equals("myList"))
            for (String inquiry : list)
                body.append("<p>").append(escape(inquiry)).append("</p>");
        return PlatformServer.Reply.html("<html><head><title>Customer support</title></head><body>" + body + "</body></html>");
    }

    /** /mobileNotice/GAME/getNoticeCount (POST), /mobileNotice/GAME (the list), /mobileNotice/GAME/SEQ. */
    private static PlatformServer.Reply notice(PlatformServer.Request r) {
        String[] parts = r.path.substring((NOTICE + "/mobileNotice/").length()).split("/");
        List<String[]> list = notices.getOrDefault(parts[0], new ArrayList<String[]>());
        if (parts.length > 1 && parts[1].equals("getNoticeCount")) {
            if (r.param("marketType") == null)
                return PlatformServer.Reply.json(400, "{\"resultMessage\":\"marketType is required\"}");
            return PlatformServer.Reply.json("{\"noticeCount\":" + list.size() + "}");
        }
        StringBuilder body = new StringBuilder();
        if (parts.length > 1) {
            int seq = Integer.parseInt(parts[1]);
            if (seq < 1 || seq > list.size())
                return new PlatformServer.Reply(404, "text/html", "<html><body>No such notice</body></html>");
            body.append("<h1>").append(escape(list.get(seq - 1)[0])).append("</h1><p>").append(escape(list.get(seq - 1)[1])).append("</p>");
        } else {
            for (int i = 0; i < list.size(); i++)
                body.append("<p><a href=\"").append(NOTICE).append("/mobileNotice/").append(parts[0]).append("/").append(i + 1)
                        .append("\">").append(escape(list.get(i)[0])).append("</a></p>");
        }
        return PlatformServer.Reply.html("<html><head><title>Notice</title></head><body>" + body + "</body></html>");
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
