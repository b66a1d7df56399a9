// Stand-in for the Baidu location SDK (not served by any registry): receives location fixes, on the main looper.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
