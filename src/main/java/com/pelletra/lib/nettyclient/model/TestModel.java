/*
 * Public-field data holder for three strings; only one field carries a marker annotation.
 */
package com.pelletra.lib.nettyclient.model;

import com.pelletra.lib.nettyclient.annotation.MyUnicodeSign;

public class TestModel {
    public String a;
    @MyUnicodeSign
    public String c;
    public String b;

    public TestModel() { } // 默认构造函数

    /**
     * Arguments follow field declaration order a, c, b, not alphabetical order.
     */
    public TestModel(String a, String c, String b) {
        this.a = a;
        this.c = c;
        this.b = b;
    }
}
