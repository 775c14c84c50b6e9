package com.belranor.custominterstitial;

public final class R {
    private R() {
    }
}
