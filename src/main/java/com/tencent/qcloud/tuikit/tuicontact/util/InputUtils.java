package com.tencent.qcloud.tuikit.tuicontact.util;

import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.regex.Pattern;

public class InputUtils {
    /**
     * The * quantifier lets the empty string match; the outer method also skips null and empty
     * input before matching.
     */
    private static final String DEFAULT_INPUT_PATTERN = "^[a-zA-Z0-9\\u4e00-\\u9fa5_-]*$";  // 默认的输入框匹配规则
    private static final String DEFAULT_TOAST_MESSAGE = "输入框内含非法字符，仅支持中英文\n、数字、下划线_或连字符-";  // 默认提示信息

    /**
     * 默认规则输入框匹配和提示
     * 如果需要自定义输入框匹配规则 ，则使用applyInputFilterWithToast(String input, String toastMessage,String pattern)调用
     *
     * @param input        输入内容
     * @return 输入内容不合法时返回 true
     */
    public static boolean applyInputFilterWithToast(String input) {
        // Passes true for showToast, so a rejected input always shows the default message.
        return applyInputFilterWithToast(input, DEFAULT_TOAST_MESSAGE, DEFAULT_INPUT_PATTERN, true);
    }
    /**
     * 默认规则输入框匹配和提示
     * 如果需要自定义输入框匹配规则 ，则使用applyInputFilterWithToast(String input, String toastMessage,String pattern)调用
     *
     * @param input        输入内容
     * @param toastMessage 自定义提示信息
     * @return 输入内容不合法时返回 true
     */
    public static boolean applyInputFilterWithToast(String input, String toastMessage) {
        return applyInputFilterWithToast(input, toastMessage, DEFAULT_INPUT_PATTERN, true);
    }

    /**
     * 根据自定义输入框格式进行匹配，并返回 true 或 false，展示提示信息
     *
     * @param input        输入内容
     * @param toastMessage 自定义提示信息
     * @param pattern      自定义输入框格式
     * @return 输入内容不合法时返回 true
     */
    public static boolean applyInputFilterWithToast(String input, String toastMessage, String pattern) {
        return applyInputFilterWithToast(input, toastMessage, pattern, true);
    }
    /**
     * 根据自定义输入框格式进行匹配，并返回 true 或 false，根据需求展示提示信息
     *
     * @param input        输入内容
     * @param toastMessage 自定义提示信息
     * @param pattern      自定义输入框格式
     * @param showToast    是否需要提示信息
     * @return 输入内容不合法时返回 true
     */
    public static boolean applyInputFilterWithToast(String input, String toastMessage, String pattern, boolean showToast) {
        // Null or empty input is always treated as valid and never reaches the pattern or the
        // toast.
        if (input != null && !input.isEmpty()) {
            // Pattern.matches needs the whole input to match, and it compiles the pattern again on
            // every call.
            if (!Pattern.matches(pattern, input)) {
                if (showToast) {
                    ToastUtil.toastShortMessage(toastMessage);
                }
                // The return value is inverted: true means the input was rejected, so callers
                // should stop when it is true.
                return true;
            }
        }
        return false;
    }
}
