/*
 * Wraps a Baidu LocationClient set up for device-sensor positioning with bd09ll coordinates. The
 * constructor creates the client and applies the default option built by getLocationOption.
 * Callers register listeners, then use startLocation and stopLocation. Because of the lock and the
 * isStarted checks, a second start or stop call does nothing. setLocationOption stops a running
 * client before applying new options and does not restart it, so callers must call startLocation
 * again.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient locationClient = null;
    private LocationClientOption locationOption;
    /**
     * A per-instance lock, so it orders creation, start and stop only for calls on the same
     * helper.
     */
    private final Object lock = new Object();

    public LocationHelper(Context context){
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getLocationOption());
            }
        }
    }

    /**
     * 添加定位监听器
     */
    public void addLocationListener(BDAbstractLocationListener locationListener){
        // A null listener is ignored instead of being passed to the client.
        if (locationListener != null) {
            locationClient.registerLocationListener(locationListener);
        }
    }

    /**
     * 删除定位监听器
     */
    public void removeLocationListener(BDAbstractLocationListener locationListener){
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * 设置定位参数
     */
    public void setLocationOption(LocationClientOption option){
        Log.w("Weather.Location", "setLocationOption: ");
        if (option != null) {
            // A running client is stopped and left stopped, so new options take effect only after
            // the next startLocation.
            if (locationClient.isStarted()) {
                locationClient.stop();
                Log.w("Weather.Location", "setLocationOption: client stop ");
            }
            locationClient.setLocOption(option);
        }
    }

    public LocationClientOption getLocationOption(){
        // Built once and cached; later calls return the same object, so changing it also changes
        // the stored default.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式，仅设备
            locationOption.setCoorType("bd09ll");//设置返回的定位结果坐标系

            // Interval in milliseconds between repeated location requests while the client is
            // running.
            locationOption.setScanSpan(1500);//设置发起定位请求的间隔
            locationOption.setIsNeedAddress(true);//设置是否需要地址信息
            locationOption.setIsNeedLocationDescribe(true);//设置是否需要地址描述
            locationOption.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            locationOption.setLocationNotify(false);//设置是否当gps有效时输出GPS结果
            locationOption.setIgnoreKillProcess(true);//设置stop的时候是否不杀死定位进程
            // Overrides the true set a few lines earlier; the last call wins, so the location
            // description stays off.
            locationOption.setIsNeedLocationDescribe(false);//设置是否需要位置语义化结果
            locationOption.setIsNeedLocationPoiList(false);//设置是否需要POI结果
            locationOption.SetIgnoreCacheException(true);//设置是否忽略缓存异常
            locationOption.setOpenGps(false);//设置是否开启Gps定位
            locationOption.setIsNeedAltitude(false);//设置定位时是否需要海拔信息

        }
        return locationOption;
    }

    /**
     * 开始定位
     */
    public void startLocation(){
        Log.w("Weather.Location", "start: location");
        synchronized (lock){
            // The isStarted check makes repeated start calls harmless.
            if (locationClient != null && !locationClient.isStarted()){
                Log.w("Weather.Location", "start: client start");
                locationClient.start();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation(){
        synchronized (lock){
            if (locationClient != null && locationClient.isStarted()){
                locationClient.stop();
            }
        }
    }
}
