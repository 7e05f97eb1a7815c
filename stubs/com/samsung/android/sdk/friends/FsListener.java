// Stand-in for Samsung's accessory SDK listener, com.samsung.android.sdk.friends.FsListener
// (see FsManager here).
package com.samsung.android.sdk.friends;

public interface FsListener<T> {
    void onAccessoryStateChanged(T accessory, int state);
}
