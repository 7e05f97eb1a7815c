/*
 * Holds one product's display and price data, filled from a server JSON object, copied from
 * another Sku, or set field by field. The JSON constructor reads only the keys that are present
 * and leaves the rest at their empty-string defaults. It turns reward entries into Reward objects
 * and derives dispAmount from symbol and amount. The fields are declared at the end of the class
 * but are initialized before any constructor body runs.
 */
package com.quarotia.billing.refer;

import com.quarotia.billing.Sku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 정보 추상화 클래스 
 * 
 * 서버에서 수신한 상품 정보 관리를 한다.
 */
public class IAPSku implements Sku {    
    /**
     * Non-static inner class, so each Reward belongs to an enclosing IAPSku; getJSONObject writes
     * ITEMID and ITEMNAME, the same keys getRewardData reads.
     */
    public class Reward {
        private String itemId = "";
        private String itemName = "";

        public Reward(String id, String name) {
            this.itemId = id;
            this.itemName = name;
        }
        public String getItemId() {
            return itemId;
        }
        public String getItemName() {
            return itemName;
        }
        public JSONObject getJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("ITEMID", this.itemId);
                json.put("ITEMNAME", this.itemName);
            }
            catch (JSONException e) {
                // The exception is only printed, and the object is returned without the fields
                // that failed.
                e.printStackTrace();
            }

            return json;
        }
    }
    
    public IAPSku ( ) {
        
    }
    
     
    /**
     * Takes dispAmount as the source gives it instead of recomputing it, and assigns the list
     * returned by sku.getRewards() to its own field.
     */
    public IAPSku ( Sku sku ) {
        this.itemId   = sku.getItemId();
        this.marketId = sku.getMarketId();
        this.amount   = sku.getAmount(); 
        this.currencyCd = sku.getCurrencyCd();
        this.currencySymbol = sku.getCurrencySymbol();
        this.dispAmount = sku.getDispAmount();
        this.dispName   = sku.getDispName();
        this.dispNote   = sku.getDispNote();
        this.dsntRate   = sku.getDsntRate();
        this.imgUrl     = sku.getImgUrl();
        this.rewards    = sku.getRewards();
   }
    
    /**
     * Each key is checked with has before it is read, so an absent key keeps the "" default set at
     * declaration.
     */
    public IAPSku( JSONObject obj ) throws JSONException {
        if( true == obj.has("PRODUCT_NO") ) {
            this.itemId = obj.optString("PRODUCT_NO");
        }
        if( true == obj.has("STORE_PRODUCT_NO") ) {
            this.marketId = obj.optString("STORE_PRODUCT_NO");
        }

        if( true == obj.has("PRODUCT_NAME") ) {
            this.dispName = obj.optString("PRODUCT_NAME");
        }
        if( true == obj.has("PRODUCT_NOTE") ) {
            this.dispNote = obj.optString("PRODUCT_NOTE");
        }
        if( true == obj.has("AMOUNT") ) {
            this.amount = obj.optString("AMOUNT");
        }
        if( true == obj.has("CURRENCY_CD") ) {
            this.currencyCd = obj.optString("CURRENCY_CD");
        }
        if( true == obj.has("CURRENCY_SYMBOL") ) {
            this.currencySymbol = obj.optString("CURRENCY_SYMBOL");
        }
        if( true == obj.has("DISCOUNT_RATE") ) {
            this.dsntRate = obj.optString("DISCOUNT_RATE");
        }
        if( true == obj.has("IMG_URL") ) {
            this.imgUrl = obj.optString("IMG_URL");
        }
        if( true == obj.has("REWARD_ITEM") ) {
            // A REWARD_ITEM that is not an array gives null from optJSONArray, and no rewards are
            // added.
            getRewardData( obj.optJSONArray("REWARD_ITEM") );
        }
        // Built by plain concatenation after all keys are read, e.g. symbol "$" and amount "1.99"
        // give "$1.99"; with no symbol it is just the amount.
        this.dispAmount = this.currencySymbol + this.amount;       
    }

    @Override
    public String getItemId()  {
        return this.itemId;
    }

    @Override
    public String getMarketId() {
        return this.marketId;
    }

    @Override
    public String getAmount()  {
        return this.amount;
    }

    @Override
    public String getCurrencyCd() {
        return this.currencyCd;
    }

    @Override
    public String getCurrencySymbol() {
        return this.currencySymbol;
    }

    @Override
    public String getDispName() {
        return this.dispName;
    }

    @Override
    public String getDispNote() {
        return this.dispNote;
    }

    @Override
    public String getDsntRate() {
        return this.dsntRate;
    }

    @Override
    public String getImgUrl() {
        return this.imgUrl;
    }

    @Override
    public List<Reward> getRewards() {
        return this.rewards;
    }
    
    @Override
    public String getDispAmount() {
        return this.dispAmount; 
    }   
        
    /**
     * An element that is not a JSON object is skipped with its exception printed, and the
     * remaining elements are still appended after any rewards already in the list.
     */
    private void getRewardData( JSONArray arr ) {
        if(arr == null) {
            return;
        }
        
        int end = arr.length();
        for( int i = 0 ; i < end ; i++ ) {
            try {
                JSONObject obj = arr.getJSONObject( i );
            
                Reward _reward = new Reward(obj.optString("ITEMID"), obj.optString("ITEMNAME"));
                this.rewards.add(_reward);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }    
    }
    
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setDispNote(String dispNote) {
        this.dispNote = dispNote;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }
    
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
    
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The symbol and amount setters leave dispAmount unchanged; it changes only here or in the
     * constructors.
     */
    public void setDispAmount(String dispAmount) {
        this.dispAmount = dispAmount;
    }
    
    public void setDsntRate(String dsntRate) {
        this.dsntRate = dsntRate;
    }
    
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    
    private String itemId = "";
    private String marketId = "";
    private String amount = "";
    private String currencyCd = "";
    private String currencySymbol = "";     
    private String dispAmount = "";
    private String dispName = "";
    private String dispNote = "";
    private String dsntRate = "";
    private String imgUrl = "";     
    /**
     * Starts empty, so the JSON and no-argument constructors always give a non-null list.
     */
    private List<Reward> rewards = new ArrayList<Reward>();
}
