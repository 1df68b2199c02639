package com.dralavo.aceablede_android.ui;

import android.content.Context;

/**
 * What DralavoFragmentActivity.showDialog shows: a dialog code the host's onDialog* callbacks
 * switch on, its type, texts and buttons. "null" marks a text that is not set; a button whose
 * text is "null" is not shown.
 */
public class DralavoDialogParams {

    public enum EDialogType {
        BASIC,
        INPUT
    }

    public enum EDialogButtonType {
        POSITIVE,
        NEGATIVE,
        CLOSE
    }

    /**
     * The context is kept only to resolve string resources in the int overloads.
     */
    private final Context mContext;
    private final int mDialogCode;

    /**
     * The input fields are used only when the type is INPUT.
     */
    private EDialogType mType = EDialogType.BASIC;

    private String mTitle = "null";
    private String mMessage = "null";

    private String mPositiveText = "null";
    /**
     * Both buttons dismiss the dialog by default.
     */
    private boolean mPositiveDismiss = true;
    private String mNegativeText = "null";
    private boolean mNegativeDismiss = true;

    private String mInputText = "null";
    private String mInputHint = "null";
    private int mInputType = 0;

    public DralavoDialogParams(Context context, int dialogCode) {
        mContext = context;
        mDialogCode = dialogCode;
    }

    public int getDialogCode() { return mDialogCode; }

    public EDialogType getType() { return mType; }

    public void setType(EDialogType type) { mType = type; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    /**
     * The resource overloads resolve the text immediately with the context given to the
     * constructor.
     */
    public void setTitle(int resId) { mTitle = mContext.getString(resId); }

    public String getMessage() { return mMessage; }

    public void setMessage(String message) { mMessage = message; }

    public void setMessage(int resId) { mMessage = mContext.getString(resId); }

    public String getPositiveText() { return mPositiveText; }

    public boolean isPositiveDismiss() { return mPositiveDismiss; }

    /**
     * dismiss false keeps the dialog open after the button is clicked; the host then closes it
     * with clearDialog() when it is done.
     */
    public void setPositiveButton(String text, boolean dismiss) {
        mPositiveText = text;
        mPositiveDismiss = dismiss;
    }

    public void setPositiveButton(int resId, boolean dismiss) { setPositiveButton(mContext.getString(resId), dismiss); }

    public String getNegativeText() { return mNegativeText; }

    public boolean isNegativeDismiss() { return mNegativeDismiss; }

    /**
     * The negative button can only be set from a string resource.
     */
    public void setNegativeButton(int resId, boolean dismiss) {
        mNegativeText = mContext.getString(resId);
        mNegativeDismiss = dismiss;
    }

    /** The input's label text (shown above the field when not empty) and the field's hint. */
    public String getInputText() { return mInputText; }

    public String getInputHint() { return mInputHint; }

    /** android.text.InputType flags; 0 keeps the field's default. */
    public int getInputType() { return mInputType; }

    /**
     * The label, hint and input type are always set together; there is no setter for just one of
     * them.
     */
    public void setInputText(String text, String hint, int inputType) {
        mInputText = text;
        mInputHint = hint;
        mInputType = inputType;
    }

    public void setInputText(int textResId, int hintResId, int inputType) {
        setInputText(mContext.getString(textResId), mContext.getString(hintResId), inputType);
    }
}
