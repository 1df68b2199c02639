/*
 * Stands in for com.stripe.android.view.CardInputWidget of Stripe's Android SDK, which can't be
 * had here: a row of card number, expiry (MM/YY), CVC and postal code fields that tells its
 * CardInputListener when a field gets focus or is complete, and gives the Card entered. The
 * fields carry the tags "et_card_number", "et_expiry_date", "et_cvc_number", "et_postal_code".
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private EditText mNumberEditText;
    private EditText mExpiryEditText;
    private EditText mCvcEditText;
    private EditText mPostalCodeEditText;
    private CardInputListener mCardInputListener = null;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mNumberEditText = addField("et_card_number", "Card number", 3f, "focus_card", () -> {
            String number = digits(mNumberEditText);
            if (number.length() == Card.numberLength(number)) {
                mCardInputListener.onCardComplete();
            }
        });
        mExpiryEditText = addField("et_expiry_date", "MM/YY", 1.5f, "focus_expiry", () -> {
            if (digits(mExpiryEditText).length() == 4) {
                mCardInputListener.onExpirationComplete();
            }
        });
        mCvcEditText = addField("et_cvc_number", "CVC", 1f, "focus_cvc", () -> {
            if (digits(mCvcEditText).length() == Card.cvcLength(digits(mNumberEditText))) {
                mCardInputListener.onCvcComplete();
            }
        });
        mPostalCodeEditText = addField("et_postal_code", "ZIP", 1.2f, "focus_postal", null);
    }

    public void setCardHint(String cardHint) {
        mNumberEditText.setHint(cardHint);
    }

    public void setPostalCodeEnabled(boolean enabled) {
        mPostalCodeEditText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setCardInputListener(CardInputListener listener) {
        mCardInputListener = listener;
    }

    /**
     * The card as entered; an unfinished field fails its own check (an expiry short of MM/YY gives
     * month or year 0), so the caller can report which field is wrong.
     */
    public Card getCard() {
        // This always gives a Card; the Stripe SDK's getCard gives null unless every field is
        // valid.
        String expiry = digits(mExpiryEditText);
        int month = (expiry.length() >= 2) ? Integer.parseInt(expiry.substring(0, 2)) : 0;
        int year = (expiry.length() == 4) ? 2000 + Integer.parseInt(expiry.substring(2)) : 0;
        return new Card(digits(mNumberEditText), month, year, digits(mCvcEditText));
    }

    private EditText addField(String tag, String hint, float weight, final String focusField, final Runnable onEdit) {
        EditText field = new EditText(getContext());
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        // There is no formatting here; the SDK's fields insert the card number's spaces and the
        // expiry slash themselves.
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && mCardInputListener != null) {
                mCardInputListener.onFocusChange(focusField);
            }
        });
        if (onEdit != null) {
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mCardInputListener != null) {
                        onEdit.run();
                    }
                }
            });
        }
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("[^0-9]", "");
    }
}
