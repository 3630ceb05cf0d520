/*
 * Provides a base dialog fragment that subclasses fill in by supplying a layout id and binding its
 * views. onCreate applies the no-title style and reads getLayoutId; onCreateView inflates that
 * layout and hands a DialogViewHolder wrapping it to convertView; onStart then writes the
 * configured dim, gravity, size and animation into the dialog window and applies the cancelable
 * flag. Setters return the fragment so calls can be chained, and values set before onStart,
 * including those set inside convertView, are the ones applied. The attached activity is held from
 * onAttach until onDestroy, and initParams does nothing without it.
 */
package com.taldenix.wnallt;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.taiwan.hwin.R;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Fraction of dimming behind the dialog, copied into the window's dimAmount in initParams.
     */
    private float mDimAmount = 0.5f;
    /**
     * setGravity also switches the animation for BOTTOM and TOP; other gravities keep the current
     * animation.
     */
    private int mGravity = Gravity.CENTER;
    private int mWidth;
    private int mHeight;
    private int mMargin = 0;
    /**
     * Applied to the window only when nonzero, so setAnimStyle(0) leaves the window's own
     * animation in place.
     */
    private int mAnimStyle = R.style.popwindow_anim_incenter;
    /**
     * Theme paired with STYLE_NO_TITLE in onCreate and again in initParams.
     */
    private int mStyle = R.style.easy_dialog_style;
    private boolean mOutCancel = true;
    /**
     * Filled from getLayoutId in onCreate and inflated in onCreateView, so getLayoutId must return
     * a valid layout by then.
     */
    protected int mLayoutResId;
    /**
     * Set in onAttach and cleared in onDestroy; initParams and getScreenWidth read it.
     */
    protected Activity mActivity;


    public BaseDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment.setStyle has to run before the dialog is created, which is why it is
        // called in onCreate.
        setStyle(STYLE_NO_TITLE,mStyle);
        mLayoutResId = getLayoutId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog, not the container, becomes the view's parent.
        View view = inflater.inflate(mLayoutResId, container, false);
        // convertView runs here, before onStart, so setter calls it makes (such as setGravity) are
        // picked up by initParams.
        convertView(DialogViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart, so the layout parameters can be written
        // here.
        initParams();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * 初始化页面参数
     */
    private void initParams() {
        // With no attached activity nothing is applied, including the cancelable flag.
        if (mActivity == null) {
            return;
        }
        setStyle(STYLE_NO_TITLE,mStyle);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 背景昏暗度
            params.dimAmount = mDimAmount;
            // 显示位置
            params.gravity = mGravity;
            // 宽高
            if (mWidth == 0){
                // A width of 0 means full screen width; any other mWidth from setSize is used as is.
                params.width = getScreenWidth();
            }else{
                params.width = mWidth;
            }
            if (mHeight == 0){
                // A height of 0 means wrap content.
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }else{
                params.height = mHeight;
            }
            // 动画样式
            if (mAnimStyle != 0) {
                window.setWindowAnimations(mAnimStyle);
            }
            // Changes to the params copy take effect only once written back with setAttributes.
            window.setAttributes(params);
        }
        setCancelable(mOutCancel);
    }
    public BaseDialogFragment setDimAmount(float dim) {
        this.mDimAmount = dim;
        return this;
    }

    public BaseDialogFragment setGravity(int gravity) {
        this.mGravity = gravity;
        // A later setAnimStyle call overrides the animation chosen here.
        if(gravity == Gravity.BOTTOM){
            this.mAnimStyle = R.style.popwindow_anim_inbottom;
        }
        if(gravity == Gravity.TOP){
            this.mAnimStyle = R.style.popwindow_anim_intop;
        }
        return this;
    }

    /**
     * Values are written straight into the window params; passing 0 for either selects screen
     * width or wrap content.
     */
    public BaseDialogFragment setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    public BaseDialogFragment setMargin(int margin) {
        this.mMargin = margin;
        return this;
    }

    public BaseDialogFragment setStyle(int style) {
        this.mStyle = style;
        return this;
    }

    public BaseDialogFragment setAnimStyle(int animStyle) {
        this.mAnimStyle = animStyle;
        return this;
    }

    public BaseDialogFragment setOutCancel(boolean cancel) {
        this.mOutCancel = cancel;
        return this;
    }
    /**
     * The current time in milliseconds serves as the fragment tag; any exception from show is
     * swallowed and the fragment is returned either way.
     */
    public BaseDialogFragment show(FragmentManager manager) {
        try {
            show(manager, String.valueOf(System.currentTimeMillis()));
        }catch (Exception e){
            // 忽略显示失败
        }
        return this;
    }
    /**
     * Called once from onCreate; the result is kept in mLayoutResId.
     */
    protected abstract int getLayoutId();

    /**
     * Called from onCreateView with a holder over the freshly inflated layout, before the dialog
     * is started.
     */
    public abstract void convertView(DialogViewHolder holder, BaseDialogFragment dialog);
    public void showNoNet(){

    }
    public void showFailed(){
        if (mActivity == null){
            return;
        }
    }
        /**
         * Needs mActivity to be non-null; initParams checks that before calling. Falls back to the
         * application's display metrics width when no WindowManager is returned.
         */
        public int getScreenWidth() {
        WindowManager wm = ((WindowManager) mActivity.getApplication().getSystemService(Context.WINDOW_SERVICE));
        if (wm == null) {
            return mActivity.getApplication().getResources().getDisplayMetrics().widthPixels;
        }
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 可能有虚拟按键的情况
            wm.getDefaultDisplay().getRealSize(outPoint);
        } else {
            wm.getDefaultDisplay().getSize(outPoint);
        }
        return outPoint.x;
    }

    protected void msgManagement(int type){

    }
}
