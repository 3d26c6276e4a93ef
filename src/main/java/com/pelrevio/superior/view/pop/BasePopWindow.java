/*
 * Popup base class that builds its content through the subclass's initContentView and dims the
 * screen behind itself while shown. Each show method records the root view of its anchor or parent
 * and adds a dimming view to it with a 500 ms fade-in. dismiss removes that view before closing
 * the popup. Every constructor makes the popup focusable and outside-touchable.
 */
package com.pelrevio.superior.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.pelrevio.superior.R;

/**
 * 自定义popWindow
 */

public abstract class BasePopWindow extends PopupWindow {
    protected View mBackground;
    protected ViewGroup mRootView;
    protected Context mContext;
    @Nullable
    protected Activity mActivity;

    public BasePopWindow(Context context) {
        // The Context constructors start with no content view; init supplies it.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        init(context);
    }

    public BasePopWindow(Context context, int width, int height) {
        super(null, width, height, true);
        init(context);
    }

    public BasePopWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        init(contentView.getContext());
    }

    public BasePopWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        init(contentView.getContext());
    }


    private void init(Context context) {
        mContext = context;
        // mActivity stays null unless the context is an Activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setFocusable(true);
        mBackground = new View(context);
        mBackground.setBackgroundResource(R.color.c_time180713_88000000);

        setOutsideTouchable(true);

        // initContentView runs inside the superclass constructor, before a subclass's own field
        // initializers, so any subclass field it assigns must not also have an initializer; with a
        // View constructor this replaces the view passed to super.
        setContentView(initContentView());
    }


    protected abstract View initContentView();


    @Override
    public void showAsDropDown(View anchor) {
        // Routes through the three-argument overload so the root view is recorded and the dim view
        // is added.
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        this.mRootView = (ViewGroup) anchor.getRootView();
        setShowBackground(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        this.mRootView = (ViewGroup) anchor.getRootView();
        setShowBackground(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.mRootView = (ViewGroup) parent.getRootView();
        setShowBackground(parent);

    }

    protected void setShowBackground(View anchor) {
        // The dim view is added on top of the root's existing children and fades in over 500 ms.
        mRootView.addView(mBackground);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        mBackground.setAnimation(alphaAnimation);
    }

    @Override
    public void dismiss() {
        // mRootView is set only by the show methods, so dismiss expects a prior show.
        mRootView.removeView(mBackground);
        super.dismiss();
    }


}
