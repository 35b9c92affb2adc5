package com.quavatro.cyvozo.thread;

public final class R {
    public static final class string {
        private string() {
        }
        public static final int app_name = 0x7f110044;
    }
}
