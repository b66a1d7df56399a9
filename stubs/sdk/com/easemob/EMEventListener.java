// Stand-in for the Easemob chat SDK (not served by any registry): chat event listener, called on the main looper.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
