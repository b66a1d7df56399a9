/*
 * Callback contract for handing an InterestHotInfo result back to the caller.
 */
package com.solrobex.heartbeat.interfaces;

import com.solrobex.heartbeat.bean.InterestHotInfo;

public interface CallBackForTest {
	void getInterLabel(InterestHotInfo interesHotInfo);
}
