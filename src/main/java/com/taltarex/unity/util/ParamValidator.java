/*
 * Treats a string as invalid when it is null, empty, or the literal text "null".
 */
package com.taltarex.unity.util;

/**
 * 参数校验
 *
 */
public class ParamValidator {
    /**
     * 验证值无效
     *
     * @param value 值
     */
    public static boolean IsParamInvalid(String value) {

        if (value == null || "".equals(value) || "null".equals(value)) {
            return true;
        }
        return false;
    }
}
