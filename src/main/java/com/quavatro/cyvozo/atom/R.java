package com.quavatro.cyvozo.atom;

public final class R
{
    public static final class string
    {
        public static final int app_name = 2131820612;

        private string() {}
    }
}
