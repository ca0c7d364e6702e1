/*
 * The constructor installs a layout listener that measures the keyboard and reports its height
 * whenever it changes. ShowEditDialog creates the input layer on first use, then applies the
 * style, sets the text, shows the layer with the keyboard and reports the show. The user's edits,
 * return key and taps outside the box are each forwarded to AndroidPluginCallback. editLayer and
 * editText are created together and are only touched from the posted runnables or from view
 * listeners.
 */
package com.taltarex.unity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltarex.unity.plugin.AndroidPluginCallback;

/**
 * Owns the views shown over the game: the edit box with its soft keyboard. The game calls from
 * its own thread, so every view change is posted to the UI thread.
 */
public class ViewManager {

    /**
     * Provides the UI thread, the window and the content view the layer is added to.
     */
    private final Activity activity;
    //覆盖在游戏上的输入层，第一次显示时创建
    private FrameLayout editLayer;
    /**
     * Created with editLayer, so it is non-null whenever editLayer is.
     */
    private EditText editText;
    /**
     * Written by the layout listener; GetKeyboardHeight returns the last value it saw.
     */
    private int keyboardHeight;

    /**
     * A single instance, so SetText can detach it and attach it again.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after every change made by the user, deletions included, with the whole text.
            AndroidPluginCallback.OnInputTextChanged(s.toString());
        }
    };

    public ViewManager(Activity activity) {
        this.activity = activity;
        final View decorView = activity.getWindow().getDecorView();
        // The keyboard covers the bottom of the window, so its height is the part of the root
        // view below the visible frame.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // Example: a 2400-pixel root view whose visible frame ends at 1500 gives 900;
                // Math.max keeps the result from going negative.
                int height = Math.max(0, decorView.getRootView().getHeight() - frame.bottom);
                // Reports only on change, so ordinary layouts don't repeat the callback.
                if (height != keyboardHeight) {
                    keyboardHeight = height;
                    AndroidPluginCallback.OnGetKeyboardHeight(height);
                }
            }
        });
    }

    public void ShowEditDialog(final String text, final UnityEditTextStyle style) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layer is built on the first show and reused after that.
                if (editLayer == null) {
                    CreateEditLayer();
                }
                // A null style falls back to the field defaults: single-line text, Done action, no
                // length limit.
                ApplyStyle(style == null ? new UnityEditTextStyle() : style);
                SetText(text);
                editLayer.setVisibility(View.VISIBLE);
                // showSoftInput works on the focused view, so focus comes first.
                editText.requestFocus();
                GetInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                AndroidPluginCallback.OnEditDialogShow();
            }
        });
    }

    public void SetEditText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first show there is no edit box, and the text is dropped.
                if (editText != null) {
                    SetText(text);
                }
            }
        });
    }

    public void HideEditDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second hide, or a hide before any show, does nothing and sends no callback.
                if (editLayer == null || editLayer.getVisibility() != View.VISIBLE) {
                    return;
                }
                // The keyboard is closed before the layer is hidden.
                GetInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editLayer.setVisibility(View.GONE);
                AndroidPluginCallback.OnEditDialogHide();
            }
        });
    }

    public int GetKeyboardHeight() {
        return keyboardHeight;
    }

    private void CreateEditLayer() {
        editText = new EditText(activity);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key's down and its up both come here; the action button comes with no event.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the down half of a key press, or the action button, reports a return,
                    // so one press reports once.
                    AndroidPluginCallback.OnInputReturn();
                }
                return true;
            }
        });
        editLayer = new FrameLayout(activity);
        // A touch on the layer outside the edit box goes to the game as a click.
        editLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AndroidPluginCallback.OnEditDialogClick(event.getX(), event.getY());
                }
                // Returning true consumes every touch on the layer, so the game gets them only
                // through this callback.
                return true;
            }
        });
        // Full width at the bottom of the layer, with its height set by the text.
        editLayer.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // addContentView stacks the layer over the existing content and fills the whole area.
        activity.addContentView(editLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void ApplyStyle(UnityEditTextStyle style) {
        int inputType = style.inputType;
        if (style.multiLine) {
            // Multi-line is added as a flag on top of the chosen input type.
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(inputType);
        editText.setImeOptions(style.imeOptions);
        // The edit box is reused across shows, so an empty filter array is set explicitly; this
        // clears a limit left by an earlier style when maxLength is zero or negative.
        editText.setFilters(style.maxLength > 0
                ? new InputFilter[]{new InputFilter.LengthFilter(style.maxLength)} : new InputFilter[0]);
        // A null hint clears any hint left from an earlier style.
        editText.setHint(style.hint);
    }

    //替换文字，不回传给游戏
    private void SetText(String text) {
        // The watcher is detached so that replacing the text doesn't report it back to the game.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text == null ? "" : text);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(textWatcher);
    }

    private InputMethodManager GetInputMethodManager() {
        // Looked up from the activity on each use rather than stored.
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
