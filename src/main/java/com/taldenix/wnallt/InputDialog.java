/*
 * Shows a bottom-anchored text input panel for a Unity game and reports to it through
 * UnitySendMessage: sent messages, the bottom menu's height, the keyboard height and the text left
 * at close. show(isMsg, defaultValue, fm) stores the mode and default text before showing;
 * convertView then binds the views, wires events through initEvents, fills in the default text and
 * starts keyboard-height tracking. In message mode the keyboard is raised when the dialog appears;
 * otherwise the camera and album menu is shown and its height reported. While the input is empty
 * the send button toggles that menu, and setCallBack must supply the MainActivity the menu buttons
 * call.
 */
package com.taldenix.wnallt;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taiwan.hwin.R;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class InputDialog extends BaseDialogFragment {

    /**
     * Set only by setCallBack; the camera and album buttons call it, so it must be set before they
     * are tapped.
     */
    private MainActivity activity;

    private EditText inputEditor;
    private TextView tvSend;
    private LinearLayout llBottom;
    private TextView tvCamera,tvAlbum;
    private String defaultValue;
    private TextWatcher textWatcher;
    /**
     * Read in convertView and initEvents during view creation, so show(boolean, String,
     * FragmentManager) must set it first.
     */
    private  boolean isMsg;
    private InputMethodManager imm;

    /**
     * Static, so it is shared by all instances; once positive, later dialogs skip adding a layout
     * listener.
     */
    public static int keyboardHeights;//最近一次测得的键盘高度

    @Override
    public int getLayoutId() {
        return  R.layout.widget_input_panel;
    }

    @Override
    public void convertView(DialogViewHolder holder, final BaseDialogFragment dialog) {
        // Called during onCreateView, so the bottom gravity and its animation are applied by
        // initParams in onStart.
        setGravity(Gravity.BOTTOM);
        inputEditor = holder.getView(R.id.et_input);
        tvSend = holder.getView(R.id.tv_send);
        llBottom = holder.getView(R.id.ll_bottom);
        tvCamera = holder.getView(R.id.tv_camera);
        tvAlbum = holder.getView(R.id.tv_album);
        llBottom.setVisibility(View.GONE);
        // Input is capped at 50 characters.
        inputEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // mActivity is already set, since onAttach runs before onCreateView.
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initEvents();
        if(isMsg == false)
        {
            llBottom.setVisibility(View.VISIBLE);
            // The height is sent after 100 ms so the menu has been laid out; before layout
            // getHeight returns 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK, ""+llBottom.getHeight());

                }
            },100);

        }
        // The text watcher is already attached by initEvents, so a non-empty default text
        // immediately turns the button into its send state.
        inputEditor.setText(defaultValue);
        addOnSoftKeyBoardVisibleListener();

    }

    public void initEvents()
    {
        //获取焦点，并且弹出键盘
        if (isMsg == true){
            // In message mode the editor takes focus when the dialog shows, and the keyboard
            // request is posted 100 ms later on the editor.
            getDialog().setOnShowListener(
                    new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            if (inputEditor != null) {
                                inputEditor.setFocusable(true);
                                inputEditor.setFocusableInTouchMode(true);
                                inputEditor.requestFocus();
                                inputEditor.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager =
                                                (InputMethodManager) inputEditor.getContext().
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (inputManager == null)
                                            return;
                                        inputManager.showSoftInput(inputEditor,
                                                InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }, 100);

                            }
                        }
                    });
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows the send label with a button background; empty text clears
                // the label and shows the plus drawable. The send button's click handler relies on
                // that empty label to tell menu toggling from sending.
                if (charSequence.length() > 0) {
                    tvSend.setText("发送");
                    tvSend.setTextSize(15);
                    tvSend.setTextColor(Color.WHITE);
                    tvSend.setPadding(15, 6, 15, 6);
                    tvSend.setBackgroundResource(R.drawable.shape_btn_send);
                } else {

                    tvSend.setText("");
                    tvSend.setBackgroundResource(R.drawable.plus);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The current selection is reapplied with this watcher detached, then the watcher
                // is attached again.
                int selectionStart = inputEditor.getSelectionStart();
                int selectionEnd = inputEditor.getSelectionEnd();
                inputEditor.removeTextChangedListener(this);
                inputEditor.setSelection(selectionStart, selectionEnd);
                inputEditor.addTextChangedListener(this);
            }
        };
        inputEditor.addTextChangedListener(textWatcher);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty label, so the input is empty: a visible menu is hidden and the keyboard
                // shown; a hidden or gone menu is shown in place of the keyboard.
                if ("".equals(tvSend.getText()))
                {
                    if(llBottom.getVisibility() == View.VISIBLE)
                    {
                        llBottom.setVisibility(View.GONE);
                        imm.showSoftInput(inputEditor,0);
                    }
                    else if(llBottom.getVisibility() == View.INVISIBLE || llBottom.getVisibility() == View.GONE)
                    {
                        imm.hideSoftInputFromWindow(inputEditor.getWindowToken(),0);
                        llBottom.setVisibility(View.VISIBLE);
                        //稍作延迟后再上报底部菜单高度
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK, ""+llBottom.getHeight());
                            }
                        },50);
                    }
                }
                else
                {
                    // The whole text is sent, then cleared; clearing fires onTextChanged, which
                    // puts the button back into its plus state.
                    String value = inputEditor.getText().toString();
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWSENDMSG_CALL_BACK, value);

                    inputEditor.setText("");
                }
            }
        });

        inputEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llBottom.setVisibility(View.GONE);
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera button passes 2 and the album button 1; dismissing afterwards
                // triggers onDismiss, which reports the text still in the editor.
                activity.OpenTakePhoto(2);
                dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.OpenTakePhoto(1);
                dismiss();
            }
        });
    }
    /**
     * Entry point for showing the panel: mode and default text are stored before the base show
     * adds the fragment, since the view is built from them.
     */
    public void show(boolean isMsg,String defaultValue,FragmentManager fm) {

        this.isMsg=  isMsg;
        this.defaultValue = defaultValue;
        show(fm);

    }
    public void setCallBack(MainActivity call)
    {
        this.activity = call;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only the watcher is detached here; the close report to Unity happens in onDismiss.
        inputEditor.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        Log.d("Unity", "onDisMiss:"+inputEditor.getText().toString());
        // inputEditor must exist here, so the view has to have been created before the dialog is
        // dismissed.
        UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWCLOSE_CALL_BACK, inputEditor.getText().toString());
        if (keyboardHeights <= 0 && mActivity != null) {
            mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        super.onDismiss(dialog);


    }

    /**
     * Visibility seen on the previous layout pass, so a height is reported only when the keyboard
     * goes from hidden to shown.
     */
    boolean isVisibleForLast = false;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    private int lastKeyboardHeight;
    public void addOnSoftKeyBoardVisibleListener() {
        // A height recorded by any earlier dialog means a listener is already reporting, so none
        // is added.
        if (keyboardHeights>0) {
            return;
        }
        final View decorView = mActivity.getWindow().getDecorView();

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as shown when the visible frame is under 80% of the decor
                // height. Example: decor 2000 px, visible 1400 px gives 0.7, so it is shown; with
                // a 60 px status bar the height is 2000 - 1400 - 60 = 540.
                int visibleHeight = (r.bottom - r.top);
                int h=decorView.getHeight();
                int barHeight = 0;
                double visibleProportion = (double)visibleHeight/h;
                boolean isVisible;
                if(visibleProportion<0.8){
                    isVisible = true;
                }else{
                    isVisible = false;
                }
                // The status bar height is read by reflection; if this fails barHeight stays 0 and
                // the status bar is counted as part of the keyboard height.
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
                    barHeight = decorView.getResources().getDimensionPixelSize(statusBarHeightId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if(isVisible&&isVisible!=isVisibleForLast){
                    keyboardHeights=h-visibleHeight-barHeight;
                    if (keyboardHeights ==0 ) {
                        // A computed height of 0 re-sends lastKeyboardHeight, the last nonzero
                        // height, instead.
                        UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK, ""+lastKeyboardHeight);

                    } else {
                        lastKeyboardHeight = keyboardHeights;
                        UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK, ""+keyboardHeights);

                    }
                }
                // Updated on every pass, so the keyboard must be seen hidden before another height
                // is sent.
                isVisibleForLast = isVisible;

            }
        };
        // onDismiss removes the listener until a keyboard height is recorded; the one that records
        // it stays and keeps reporting for later dialogs, which skip adding their own.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }
}
