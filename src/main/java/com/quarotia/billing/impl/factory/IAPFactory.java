/*
 * Maps a store type to a billing plugin that implements IIAP, loaded by reflection from a class
 * name built from the type. Each attempt logs the class name; a success also logs the library and
 * plugin versions. The overload taking a Context returns null for a null type and resolves
 * ChinaMulti to a concrete store type before delegating.
 */
package com.quarotia.billing.impl.factory;

import android.content.Context;
import android.util.Log;

import com.quarotia.billing.IIAP;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.StoreType;

public class IAPFactory {
    /**
     * Loads the plugin by reflection from the store type name. For example, a type of "Abc" loads
     * com.quarotia.billing.plugins.abc.abcIAP. If the class cannot be found, built or cast, the
     * method returns null.
     */
    public static IIAP create(StoreType type){
        IIAP iap = null;

        String name = type.getType().toLowerCase();
        StringBuilder clsBuf = new StringBuilder();
        clsBuf.append("com.quarotia.billing.plugins").append(".").append(name).append(".").append(name).append("IAP");
        try {
            IAP.logIAP("Factory", clsBuf.toString());
            Class<?> cls = Class.forName(clsBuf.toString());
            if (cls != null){
                // newInstance needs a public no-argument constructor; its failures and a failed
                // cast to IIAP land in the catch below and yield null.
                iap = (IIAP)cls.newInstance();
            }
        } catch (Exception e){
            IAP.logIAP("Factory", type + " is unknown IAP. you need add " + type + " iap plugin");
            e.printStackTrace();
            return null;
        }
        StringBuilder buff = new StringBuilder("NChina.IAP.AOS_v");
        buff.append(IAP.getVersion());
        buff.append(" - " + "Plugin[" + iap.getStoreType() + "_" + iap.getIapSdkVersion() + "]");
        Log.i("Factory", buff.toString());
        return iap;
    }

    public static IIAP create(Context context, StoreType type, String key){
        if (type == null)
            return null;

        // ChinaMulti is replaced by whatever type StoreType.getChinaStoreType picks from the
        // context and key, and that type is then loaded like any other.
        if (true == type.equals(StoreType.ChinaMulti))
            return create(StoreType.getChinaStoreType(context, key));

        return create(type);
    }
}
