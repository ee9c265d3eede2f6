/*
 * Pairs a name with a phone number as two fixed strings. The number is kept as text, so its format
 * is never checked.
 */
package com.calrerex.android.recyclerviews;

public class PhoneNumbersRecyclerView {
    private String Name;
    private String PhoneNumber;

    public String getName() {
        return Name;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public PhoneNumbersRecyclerView(String name, String phoneNumber) {
        Name = name;
        PhoneNumber = phoneNumber;
    }
}
