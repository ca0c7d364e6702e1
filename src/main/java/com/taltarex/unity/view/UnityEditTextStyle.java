package com.taltarex.unity.view;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Style of the edit box, filled by the game before ShowEditDialog and applied by ViewManager.
 */
public class UnityEditTextStyle {
    //输入类型，InputType 的取值
    public int inputType = InputType.TYPE_CLASS_TEXT;
    //回车键的动作，EditorInfo.IME_ACTION_* 的取值
    public int imeOptions = EditorInfo.IME_ACTION_DONE;
    //最大长度，0 表示不限制
    public int maxLength;
    //是否多行
    public boolean multiLine;
    //提示文字
    public String hint;
}
