package com.pelletra.lib.nettyclient;

public final class R {
    private R() {
    }
}
