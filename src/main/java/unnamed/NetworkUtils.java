package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 判断网络类型：1 为 Wifi，2 为移动网络，0 为无网络
public class NetworkUtils {
    /**
     * Wi-Fi is checked first, so it wins when both are up. CONNECTING counts as connected.
     */
    public static int getNetworkType(Context context) {
        // 获取系统的连接服务
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 判断Wifi状态
        NetworkInfo.State wifiState = connectManager.getNetworkInfo
                (ConnectivityManager.TYPE_WIFI).getState();
        if (wifiState == NetworkInfo.State.CONNECTED ||
                wifiState == NetworkInfo.State.CONNECTING) {
            // Wifi连接
            return 1;
        }

        // 判断GPRS状态
        // A device without a mobile radio has no mobile network info.
        NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
        // Reached only when Wi-Fi is neither connected nor connecting.
        if (mobileState == NetworkInfo.State.CONNECTED ||
                mobileState == NetworkInfo.State.CONNECTING) {
            // 移动网络连接
            return 2;
        }

        // 无网络
        return 0;
    }

    /**
     * Whether getNetworkType finds Wi-Fi or a mobile network.
     */
    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }
}
