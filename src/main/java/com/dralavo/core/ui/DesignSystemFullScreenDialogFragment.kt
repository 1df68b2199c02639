package com.dralavo.core.ui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dralavo.aceablede_android.R

/**
 * Full-screen code-entry dialog (the SMS identity check): a code field, a continue button, a
 * secondary "resend" button and an error area. The host activity implements
 * DesignSystemFullScreenDialogFragmentListener. Shown and reached through the companion.
 */
class DesignSystemFullScreenDialogFragment : DialogFragment() {

    interface DesignSystemFullScreenDialogFragmentListener {
        fun onContinueButtonClicked(inputText: String)
        fun onSecondaryButtonClicked()
    }

    /**
     * The listener is reached through the host activity, not stored, so a recreated activity still
     * gets the clicks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancelable: back and outside taps do not close it, so the flow ends only through the
        // listener or dismissDialog.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.design_system_full_screen_dialog, container, false)

        val message = arguments?.getString(ARG_MESSAGE)
        // A message of "null" (the app's no-value text) keeps the layout's message, while a null
        // title is skipped by the let.
        if (message != null && message != "null") view.findViewById<TextView>(R.id.dialogMessage).text = message
        arguments?.getString(ARG_TITLE)?.let { view.findViewById<TextView>(R.id.dialogTitle).text = it }

        val codeInput = view.findViewById<EditText>(R.id.codeInput)
        // Any other type keeps the layout's input type.
        if (arguments?.getString(ARG_TYPE) == "SMS") codeInput.inputType = InputType.TYPE_CLASS_NUMBER

        view.findViewById<View>(R.id.continueButton).setOnClickListener {
            // Trimmed, so spaces around a pasted code do not count. An empty code is still passed
            // on, and the listener decides what to do with it.
            listener()?.onContinueButtonClicked(codeInput.text.toString().trim())
        }
        view.findViewById<View>(R.id.resendButton).setOnClickListener {
            listener()?.onSecondaryButtonClicked()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; without it the dialog wraps
        // its content instead of filling the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * A host that does not implement the interface gets no callbacks, and clicks then do nothing.
     */
    private fun listener(): DesignSystemFullScreenDialogFragmentListener? =
        activity as? DesignSystemFullScreenDialogFragmentListener

    /**
     * Does nothing if the view is not created yet or already destroyed.
     */
    private fun showError(message: String) {
        view?.findViewById<TextView>(R.id.errorText)?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * LoadingActivityTest finds the dialog by this tag.
         */
        private const val TAG = "designSystemFullScreenDialog"
        private const val ARG_MESSAGE = "message"
        private const val ARG_TITLE = "title"
        private const val ARG_TYPE = "type"

        /**
         * Shows the dialog unless it is already shown. message "null" and title null keep the
         * layout's texts; type "SMS" makes the field numeric. Only the sign-in location exists.
         */
        fun display(fm: FragmentManager, message: String, title: String?, type: String, location: String) {
            // One dialog at a time: a call while one is shown is ignored, together with its new
            // message and title.
            if (fm.findFragmentByTag(TAG) != null) return
            val fragment = DesignSystemFullScreenDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putString(ARG_TITLE, title)
                putString(ARG_TYPE, type)
            }
            // The request that shows it may answer after the host saved its state.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }

        /**
         * Does nothing when no dialog is shown; state loss is allowed for the same reason as in
         * display.
         */
        fun dismissDialog(fm: FragmentManager) {
            (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }

        /** Shows the message in the shown dialog's error area. */
        fun handleErrorLayout(fm: FragmentManager, message: String) {
            (fm.findFragmentByTag(TAG) as? DesignSystemFullScreenDialogFragment)?.showError(message)
        }
    }
}
