package com.quarotia.plugin;

import android.net.Uri;

/**
 * A plug-in that hears the game's nm<gameCode>:// deep links (Session.onNewIntent).
 */
public interface IDeepLink {
    void onDeepLink(Uri uri);
}
