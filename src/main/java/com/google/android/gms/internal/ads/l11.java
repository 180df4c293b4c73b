/*
 * Appends a query parameter, whose name comes from zzba.zzc().a(my.ka), with the fixed value "12",
 * and passes the builder's full string to jr3.h.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;

import com.google.android.gms.ads.internal.client.zzba;

public final class l11 implements qq3 {
    public final Uri.Builder a;

    public l11(Uri.Builder builder) {
        this.a = builder;
    }

    @Override
    public final k2.a_2 zza(Object obj) {
        dy flag = my.ka;
        String paramName = (String) zzba.zzc().a(flag);
        Uri.Builder builder = this.a;
        // The builder passed to the constructor is mutated in place, so each call appends the
        // parameter once more.
        builder.appendQueryParameter(paramName, "12");
        return jr3.h(builder.toString());
    }
}
