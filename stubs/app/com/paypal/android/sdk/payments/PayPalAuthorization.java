// Stand-in for the PayPal SDK's PayPalAuthorization: a future-payment consent (never given by the stand-in).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalAuthorization implements Parcelable {
    private PayPalAuthorization() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
