/*
 * Stores one payment row as four strings: user UID, field ID, payment mode and payment value, all
 * fixed by the constructor.
 */
package com.calrerex.android.recyclerviews;

public class SingleDailyPaymentsRecyclerView {
    private String UserUID;
    private String FieldID;
    private String PaymentMode;
    /**
     * The payment value stays text, so any arithmetic needs the caller to parse it and handle bad
     * input.
     */
    private String PaymentValue;

    public String getUserUID() {
        return UserUID;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public String getPaymentValue() {
        return PaymentValue;
    }

    public SingleDailyPaymentsRecyclerView(String userUID, String fieldID, String paymentMode, String paymentValue) {
        UserUID = userUID;
        FieldID = fieldID;
        PaymentMode = paymentMode;
        PaymentValue = paymentValue;
    }
}
