/*
 * Contract for layouts that LayoutController shows: setVariable receives the context, controller,
 * container and arguments before the layout is added, and clearData runs in removeView.
 */
package com.solrobex.heartbeat.activitycontroller;

import android.content.Context;
import android.widget.RelativeLayout;

public interface BaseLayoutInterface {

    /**
     * 设置变量数据接口，实现此功能可以让layout 都得到同样的处理，你可以不用设置变量，可以将LayoutController
     * 传递进来，为合成自定义布局 私有的变量传值
     */
    void setVariable(Context _context, LayoutController controller, RelativeLayout _RLayout, Object... objects);

    void clearData();
}
