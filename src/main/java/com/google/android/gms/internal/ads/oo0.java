/*
 * A Runnable that, when run, calls ro0.p with its held ro0, the text "surfaceCreated" and an empty
 * string array.
 */
package com.google.android.gms.internal.ads;

final class oo0 implements Runnable {
    final ro0 d;

    oo0(ro0 player) {
        this.d = player;
    }

    @Override
    public final void run() {
        ro0.p(this.d, "surfaceCreated", new String[0]);
    }
}
