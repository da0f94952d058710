// Stand-in for the Google Mobile Ads ad request (shrunk name c_2), built by its builder a_2.
package com.google.android.gms.ads;

public class c_2 {
    private c_2() {
    }

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
