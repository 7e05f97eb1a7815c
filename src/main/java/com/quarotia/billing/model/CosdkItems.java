/*
 * Holds the order, product and player-role values for the Cosdk store as public fields filled from
 * a JSON response. setItems copies each known key into its field, while setBalance changes only
 * the balance. The store type is fixed to Cosdk, which is what IItems callers see.
 */
package com.quarotia.billing.model;

import com.quarotia.billing.refer.StoreType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CosdkItems implements IItems, Serializable {

    /**
     * Not set anywhere in this class, so every instance reports StoreType.Cosdk.
     */
    private StoreType storeType = StoreType.Cosdk;


    /**
     * Public fields with defaults of empty strings and zeros; a field keeps its default until
     * setItems finds its key or code assigns it directly.
     */
    public String server_secret = "";
    public long pay_fee = 0;
    public String product_code = "";
    public String product_name = "";
    public int product_count = 0;
    public int gift_product_count = 0;
    public long product_price = 0;
    public int pay_model = 0;
    public long pay_ratio = 0;
    public String pay_time = "";
    public String c_extinfo = "";

    public String user_roleid = "";
    public String user_rolename = "";
    public String server_id = "";
    public String server_name = "";
    public String user_lv = "";
    public String user_race = "";
    public String user_party = "";
    public String user_vip = "";
    public String user_blance = "";

    /**
     * Only keys that are present overwrite their fields, so absent keys keep earlier values and
     * repeated calls merge responses instead of resetting them. The names read here match the
     * field names, including user_blance.
     */
    public void setItems(JSONObject res) throws JSONException {
        if(res.has("server_secret"))
            this.server_secret = res.optString("server_secret");

        // optLong and optInt convert numeric strings, so "1200" becomes 1200, and yield 0 for a
        // value that cannot be converted.
        if(res.has("pay_fee"))
            this.pay_fee = res.optLong("pay_fee");

        if(res.has("product_code"))
            this.product_code = res.optString("product_code");

        if(res.has("product_name"))
            this.product_name = res.optString("product_name");

        if(res.has("product_count"))
            this.product_count = res.optInt("product_count");

        if(res.has("gift_product_count"))
            this.gift_product_count = res.optInt("gift_product_count");

        if(res.has("product_price"))
            this.product_price = res.optLong("product_price");

        if(res.has("pay_model"))
            this.pay_model = res.optInt("pay_model");

        if(res.has("pay_ratio"))
            this.pay_ratio = res.optLong("pay_ratio");

        if(res.has("pay_time"))
            this.pay_time = res.optString("pay_time");

        if(res.has("c_extinfo"))
            this.c_extinfo = res.optString("c_extinfo");

        if(res.has("server_id"))
            this.server_id = res.optString("server_id");

        if(res.has("server_name"))
            this.server_name = res.optString("server_name");

        if(res.has("user_blance"))
            this.user_blance = res.optString("user_blance");

        if(res.has("user_lv"))
            this.user_lv = res.optString("user_lv");

        if(res.has("user_party"))
            this.user_party = res.optString("user_party");

        if(res.has("user_race"))
            this.user_race = res.optString("user_race");

        if(res.has("user_roleid"))
            this.user_roleid = res.optString("user_roleid");

        if(res.has("user_rolename"))
            this.user_rolename = res.optString("user_rolename");

        if(res.has("user_vip"))
            this.user_vip = res.optString("user_vip");
    }


    @Override
    public StoreType getStoreType() {
        return this.storeType;
    }

    /**
     * Writes the same field that the user_blance key fills in setItems.
     */
    public void setBalance(String balance) {
        this.user_blance = balance;
    }
}
