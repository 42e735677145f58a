package com.foursquare.android.nativeoauth;

public final class R {
    public static final class layout {
        public static final int loading=0x7f0300ac;
    }
}
