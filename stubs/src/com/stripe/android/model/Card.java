/*
 * Stands in for com.stripe.android.model.Card of Stripe's Android SDK, which can't be had here:
 * card details with Stripe's checks (number: digits, the brand's length and the Luhn checksum;
 * expiry: a month 1-12 not in the past; CVC: the brand's length).
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String mNumber;
    private final int mExpMonth;
    private final int mExpYear;
    private final String mCvc;

    /** expYear is the full year, e.g. 2030. */
    public Card(String number, int expMonth, int expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (!mNumber.matches("[0-9]+") || mNumber.length() != numberLength(mNumber)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < mNumber.length(); i++) {
            int digit = mNumber.charAt(mNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (mExpMonth < 1 || mExpMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return mExpYear > year || (mExpYear == year && mExpMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateCVC() {
        return mCvc.matches("[0-9]+") && mCvc.length() == cvcLength(mNumber);
    }

    /** Digits of a complete number of the brand the leading digits name (American Express 15, Diners Club 14, others 16). */
    public static int numberLength(String number) {
        if (number.startsWith("34") || number.startsWith("37")) {
            return 15;
        } else if (number.startsWith("36") || number.startsWith("30") || number.startsWith("38")) {
            return 14;
        }
        return 16;
    }

    /** Digits of the CVC of the brand (American Express 4, others 3). */
    public static int cvcLength(String number) {
        return (number.startsWith("34") || number.startsWith("37")) ? 4 : 3;
    }
}
