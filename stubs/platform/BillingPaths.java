// Stand-in for the game platform's product server (the billing SDK's SkuManager asks it for the
// product list). It keeps a catalogue per game code and lists the products of the game code a
// request names, in the fields IAPSku reads.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingPaths {
    /** Product number, name, amount: each game code's products. */
    static final Map<String, List<String[]>> CATALOGUE = new HashMap<String, List<String[]>>();

    static {
        CATALOGUE.put("YOUR_GAME_CODE", List.of(
                new String[]{"gem_60", "60 gems", "6"},
                new String[]{"gem_300", "300 gems", "30"}));
    }

    public static void install(PlatformServer server) {
        // POST, the request JSON in the form field "param".
        server.route("/product/product_list_select", request -> {
            JSONObject query = new JSONObject(request.param("param"));
            JSONArray data = new JSONArray();
            for (String[] product : CATALOGUE.getOrDefault(query.optString("gameCode"), Collections.emptyList()))
                data.put(new JSONObject()
                        .put("PRODUCT_NO", product[0])
                        .put("STORE_PRODUCT_NO", query.optString("storeCd") + "." + product[0])
                        .put("PRODUCT_NAME", product[1])
                        .put("AMOUNT", product[2])
                        .put("CURRENCY_CD", "CNY")
                        .put("CURRENCY_SYMBOL", "RMB")
                        .put("REWARD_ITEM", new JSONArray().put(new JSONObject()
                                .put("ITEMID", product[0]).put("ITEMNAME", product[1]))));
            return PlatformServer.Reply.json(new JSONObject().put("RESULTCODE", 0).put("DATA", data));
        });
    }
}
