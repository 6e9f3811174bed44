/*
 * Delimiters of the bracketed, '*'-separated frame format; FIELD_CHARACTER is a regex-escaped '*'
 * for String.split.
 */
package com.pelletra.lib.nettyclient.constant;

public interface CmdContentConstant {
    /**
     * 协议配置
     */
    String FIELD_CHARACTER = "\\*";
    String CHILD_FIELD_CHARACTER = ",";
    String START_CHARACTER = "[";
    String END_CHARACTER = "]";
    String CONTENT_CHARACTER = ";";
    String WATCH_DEVICE = "watch_device:";
}
