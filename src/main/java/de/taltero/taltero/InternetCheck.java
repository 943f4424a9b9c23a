package de.taltero.taltero;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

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
        return isConnectedVia(context, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI);
    }

    /** True when the active network is connected over the mobile (cellular) network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToMobile(Context context) {
        return isConnectedVia(context, NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE);
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnectedVia(Context context, int transport, int legacyType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(transport)) {
                    return true;
                }
            }
        }
        // Older devices, or the capabilities do not name the transport.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == legacyType;
    }
}
