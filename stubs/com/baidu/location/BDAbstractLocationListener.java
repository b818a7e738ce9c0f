/*
 * Stand-in for the location SDK's listener (a device and a server that can't be had), written for
 * this project.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
