/*
 * Holds a process-wide key/value list loaded from a JSON array of objects with "key" and "value"
 * strings. Constructing with non-empty JSON replaces the static list for every caller, while empty
 * input leaves any earlier list in place.
 */
package com.quarotia.billing.refer;

import com.quarotia.billing.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//const dictionary
public class Gmc2List {

    //////const dictionary
    class Gmc2Data {
        public String key;
        public String value;

        public Gmc2Data(){

        }
        public Gmc2Data(String key, String value){
            this.key = key;
            this.value = value;
        }
        public String getValue(){
            return this.value;
        }
        public String getKey(){
            return this.key;
        }
    }

    /**
     * Null until the first non-empty load; getValue and getAll both read it directly.
     */
    private static List<Gmc2Data> constList;

    public Gmc2List(){

    }

    public Gmc2List(String gmc2ListJson) throws JSONException {

        if(!Utility.isEmpty(gmc2ListJson)) {

            JSONArray listJsonArr = new JSONArray(gmc2ListJson);
            constList = new ArrayList<Gmc2Data>();
            for (int i=0; i<listJsonArr.length(); i++){
                JSONObject jsonObj = listJsonArr.getJSONObject(i);
                // getString throws when an object lacks "key" or "value", which leaves the partly
                // filled new list in place.
                constList.add(new Gmc2Data(jsonObj.getString("key"), jsonObj.getString("value")));
            }
        }
    }

    /**
     * Keys match ignoring case and the first match wins, so "Mode" finds an entry stored as
     * "mode". Null comes back when nothing is loaded or no key matches.
     */
    public static String getValue(String key){
        if(constList == null)
            return null;
        for (int i=0; i<constList.size(); i++){
            Gmc2Data data = constList.get(i);
            if(data.getKey().equalsIgnoreCase(key)){
                return data.getValue();
            }
        }
        return null;
    }

    public static List<Gmc2Data> getAll(){
        // Returns the shared list itself, so changes made through it affect later getValue
        // lookups.
        return constList;
    }

}
