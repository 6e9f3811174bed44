/*
 * Empty entry point; running it does nothing.
 */
package com.pelletra.lib.nettyclient;

public class TestMain {

    public static void main(String[] args) {
    }
}
