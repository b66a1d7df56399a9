/*
 * Wraps a ViewAnimator for clearing and counting its child views, and destroys a child activity
 * hosted by an ActivityGroup. onDestroy empties the animator and drops the reference.
 * destroyActivityWorkAround first lets LocalActivityManager destroy the child. It then uses
 * reflection on that manager's private fields to drop the record kept under the id.
 */
package com.solrobex.heartbeat.activitycontroller;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.widget.ViewAnimator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class ActivityController {
    private ViewAnimator viewanimationLayout;

    public ActivityController(Context _context, ViewAnimator _viewanimation) {
        viewanimationLayout = _viewanimation;
    }

    public void ClearView() {
        viewanimationLayout.removeAllViews();// 移除ViewAnnimation布局内的所有View
    }

    /**
     * Afterwards the field is null, so ClearView and getChildCount must not be called; a second
     * onDestroy does nothing.
     */
    public void onDestroy() {
        if (viewanimationLayout != null) {
            viewanimationLayout.removeAllViews();
            viewanimationLayout = null;
        }
    }

    public int getChildCount() {
        return viewanimationLayout.getChildCount();
    }

    /**
     * 销毁子Activity
     *
     * @param id
     *            ：子Activity的ＩＤ
     * @return 没有LocalActivityManager时返回false
     */


    @SuppressWarnings("unchecked")
    public boolean destroyActivityWorkAround(String id, Context _context) {
        // The context must be an ActivityGroup, or the cast throws ClassCastException.
        LocalActivityManager m = ((ActivityGroup) _context)
                .getLocalActivityManager();
        if (m == null) {
            return false;
        }
        // With finish set to true the child is ended; the reflection below then removes its entry
        // from the private map and list.
        m.destroyActivity(id, true);
        try {
            // 得到LocalActivityManager的mActivities值。
            Field cv = LocalActivityManager.class
                    .getDeclaredField("mActivities");
            if (cv != null) {
                cv.setAccessible(true);
                Map<String, ?> activities = (Map<String, ?>) cv.get(m);
                if (activities != null)
                    activities.remove(id);
            }
            // 得到LocalActivityManager的mActivityArray值

            cv = LocalActivityManager.class.getDeclaredField("mActivityArray");
            if (cv != null) {
                cv.setAccessible(true);
                ArrayList<?> activityArray = (ArrayList<?>) cv.get(m);
                if (activityArray != null) {
                    for (Object record : activityArray) {
                        Field cvv = record.getClass().getDeclaredField("id");
                        if (cvv == null)
                            continue;
                        cvv.setAccessible(true);
                        String _id = (String) cvv.get(record);
                        if (id.equals(_id)) {
                            // Breaking right after the removal keeps the for-each loop from using
                            // its iterator again, which would throw
                            // ConcurrentModificationException.
                            activityArray.remove(record);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // 反射失败时忽略
        }

        // Reflection failures are swallowed above, so true only means a manager was found and
        // destroyActivity was called.
        return true;
    }

}
