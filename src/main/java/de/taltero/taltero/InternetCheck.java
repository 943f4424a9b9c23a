package de.taltero.taltero;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online over Wi-Fi or over the mobile network. Needs the
 * ACCESS_NETWORK_STATE permission. Without a network the answer is false.
 */
public final class InternetCheck {

    private InternetCheck() {
    }

    /** True when the active network is connected over Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToWifi(Context context) {
        return isConnectedVia(context, ConnectivityManager.TYPE_WIFI);
    }

    /** True when the active network is connected over the mobile (cellular) network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToMobile(Context context) {
        return isConnectedVia(context, ConnectivityManager.TYPE_MOBILE);
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnectedVia(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
