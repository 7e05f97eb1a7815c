// Stand-in for Samsung's accessory SDK accessory, com.samsung.android.sdk.friends.fsh.FshAccessory
// (see FsManager): an accessory the device reports, by its id.
package com.samsung.android.sdk.friends.fsh;

public class FshAccessory {
    private final String accessoryId;

    public FshAccessory(String accessoryId) {
        this.accessoryId = accessoryId;
    }

    public String getAccessoryId() {
        return accessoryId;
    }
}
