/*
 * Shows one factory-built alert layout at a time inside a RelativeLayout container. showLayout and
 * showLayoutc look the layout up by enum, pass it its variables, make the container visible,
 * replace any previous child with it and start the animation set by AddAnimation. ClearView undoes
 * this by emptying and hiding the container. A shown layout can report back through ExeCallback to
 * the optional LayoutCallback.
 */
package com.solrobex.heartbeat.activitycontroller;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

import com.solrobex.heartbeat.R;

public class LayoutController {
    private RelativeLayout LayoutContainer;
    private Context mContext;
    private LayoutFactory layoutfactory;
    private LayoutCallback layoutcallback;
    private Animation currentAnimation;

    /**
     * This constructor leaves the container null, so showing, counting and removing all need one
     * of the other two constructors.
     */
    public LayoutController(Context context) {
        mContext = context;
        layoutfactory = new LayoutFactory(context);
    }

    public LayoutController(RelativeLayout layout, Context context) {
        LayoutContainer = layout;
        mContext = context;
        layoutfactory = new LayoutFactory(context);
    }

    public LayoutController(RelativeLayout layout, Context context,
                            LayoutCallback _callback) {
        LayoutContainer = layout;
        mContext = context;
        layoutfactory = new LayoutFactory(context);
        layoutcallback = _callback;
    }

    public int getChildCount() {
        return LayoutContainer.getChildCount();
    }

    public void showLayout(LayoutFactory.RelativeLayoutEnum layoutName,
                           Object... objects) {
        // A null result from the factory makes the call do nothing at all.
        final BaseLayoutInterface Rlayout = (BaseLayoutInterface) layoutfactory
                .getRelativeLayout(layoutName);
        if (Rlayout != null) {
            Rlayout.setVariable(mContext, this, LayoutContainer, objects);
            LayoutContainer.setVisibility(View.VISIBLE);
            LayoutContainer.setBackgroundResource(R.drawable.alertbg);// 设置背景
            LayoutContainer.removeAllViews();
            ((RelativeLayout) Rlayout).layout(0, 0, 300, 300);
            LayoutContainer.addView((RelativeLayout) Rlayout);
            // The same Animation object set by AddAnimation is reused on every later show until it
            // is replaced.
            if (currentAnimation != null) {
                ((RelativeLayout) Rlayout).startAnimation(currentAnimation);
            }
            LayoutContainer.postInvalidate();
        }
    }

    public void showLayoutc(LayoutFactory.RelativeLayoutEnum layoutName,boolean isShowBg,
                           Object... objects) {
        final BaseLayoutInterface Rlayout = (BaseLayoutInterface) layoutfactory
                .getRelativeLayout(layoutName);
        if (Rlayout != null) {
            Rlayout.setVariable(mContext, this, LayoutContainer, objects);
            LayoutContainer.setVisibility(View.VISIBLE);
            // Without isShowBg the container keeps whatever background it already had, such as
            // alertbg left by an earlier showLayout that ClearView did not reset.
            if (isShowBg){
                LayoutContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));// 设置背景
            }
            LayoutContainer.removeAllViews();
            ((RelativeLayout) Rlayout).layout(0, 0, 300, 300);
            LayoutContainer.addView((RelativeLayout) Rlayout);
            if (currentAnimation != null) {
                ((RelativeLayout) Rlayout).startAnimation(currentAnimation);
            }
            LayoutContainer.postInvalidate();
        }
    }

    public void AddAnimation(Animation animation) {
        currentAnimation = animation;
    }

    /**
     * Only attaches the listener, replacing any earlier one; the caller must still start the
     * animation on a view for the removal to happen.
     */
    public void removeWithAnimation(Animation animation) { //动画结束时移除所有子View
        AnimationListener al = new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LayoutContainer.removeAllViews();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };
        animation.setAnimationListener(al);

    }

    public void removeView(RelativeLayout view) {
        ((BaseLayoutInterface) LayoutContainer.getChildAt(0)).clearData(); //清除数据
        LayoutContainer.removeView(view); //从container中移除view
    }

    /**
     * Reverses showLayout by removing the views, the animation and the background, then hiding the
     * container.
     */
    public void ClearView() {
        LayoutContainer.removeAllViews();
        LayoutContainer.clearAnimation();//清除动画
        LayoutContainer.setBackgroundDrawable(null);//清除背景
        LayoutContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no callback was given, as with the first two constructors.
     */
    public void ExeCallback(Object... objects) {
        if (layoutcallback != null) {
            layoutcallback.eventCallback(objects);
        }
    }

    public interface LayoutCallback {

        void eventCallback(Object... objects);
    }
}
