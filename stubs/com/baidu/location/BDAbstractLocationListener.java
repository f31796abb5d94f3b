// Stand-in for Baidu's location listener (a location SDK, not served here): receives each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
