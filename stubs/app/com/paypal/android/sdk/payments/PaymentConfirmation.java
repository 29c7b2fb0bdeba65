// Stand-in for the PayPal SDK's PaymentConfirmation: an approved payment, as only tests can have it.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {
    private final PayPalPayment payment;

    PaymentConfirmation(PayPalPayment payment) {
        this.payment = payment;
    }

    /**
     * Gives a fixed reply with state approved and id PAY-test, whatever the payment, whereas the
     * PayPal SDK builds this from PayPal's actual answer.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject response = new JSONObject();
        response.put("state", "approved");
        response.put("id", "PAY-test");
        return new JSONObject().put("response", response);
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(payment);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation((PayPalPayment) in.readSerializable());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
