package com.pelletra.lib.diy_dial;

public final class R {
    private R() {
    }
}
