// Stands in for the input-mask library (com.redmadrobot:input-mask-android), which is not served
// here: only MaskedTextChangedListener.installOn and ValueListener, the members the app calls.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats an edit text to a mask while the user types and reports each result. In the mask,
 * bracketed characters are slots: "0" digit, "9" optional digit, "A" letter, "a" optional letter.
 * Characters outside brackets are separators: they are put into the text but are not part of the
 * extracted value. Example: "[000]-[0000]" turns typed "5550100" into "555-0100" (extracted
 * "5550100", mask filled).
 */
class MaskedTextChangedListener(format: String, private val valueListener: ValueListener?) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    class Result(val formattedText: String, val extractedValue: String, val complete: Boolean)

    private class Slot(val literal: Char?, val letter: Boolean, val optional: Boolean) {
        fun accepts(c: Char): Boolean = if (letter) c.isLetter() else c.isDigit()
    }

    private val mSlots: List<Slot> = parse(format)

    private var mFormatting = false

    private var mPreviousLength = 0

    /**
     * Fits text to the mask: separators are inserted (or kept when typed), characters a slot does
     * not take are dropped and unmatched optional slots skipped. With autocomplete, separators
     * following the last filled slot are added too.
     */
    fun format(text: String, autocomplete: Boolean): Result {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var slot = 0
        var index = 0
        while (slot < mSlots.size && index < text.length) {
            val current = mSlots[slot]
            val c = text[index]
            if (current.literal != null) {
                if (c == current.literal) index++
                formatted.append(current.literal)
                slot++
            } else if (current.accepts(c)) {
                formatted.append(c)
                extracted.append(c)
                index++
                slot++
            } else if (current.optional) {
                slot++
            } else {
                index++
            }
        }
        while (autocomplete && slot < mSlots.size && mSlots[slot].literal != null) {
            formatted.append(mSlots[slot].literal)
            slot++
        }
        val complete = mSlots.subList(slot, mSlots.size).none { it.literal == null && !it.optional }
        return Result(formatted.toString(), extracted.toString(), complete)
    }

    private fun parse(format: String): List<Slot> {
        val slots = ArrayList<Slot>()
        var inBrackets = false
        for (c in format) {
            when {
                c == '[' -> inBrackets = true
                c == ']' -> inBrackets = false
                // Only 0, 9, A and a are slots here; the input-mask library also takes _ and -
                // (alphanumeric) in brackets, which this stub treats as separators.
                inBrackets && c in "09Aa" -> slots.add(Slot(null, c == 'A' || c == 'a', c == '9' || c == 'a'))
                else -> slots.add(Slot(c, false, false))
            }
        }
        return slots
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(edit: Editable) {
        if (mFormatting) return
        val text = edit.toString()
        // Separators are completed only while the text grows, so deleting one is possible.
        val result = format(text, text.length > mPreviousLength)
        mPreviousLength = result.formattedText.length
        if (result.formattedText != text) {
            mFormatting = true
            edit.replace(0, edit.length, result.formattedText)
            // The caret always goes to the end here; the input-mask library places it after the
            // edited character.
            Selection.setSelection(edit, edit.length)
            mFormatting = false
        }
        valueListener?.onTextChanged(result.complete, result.extractedValue, result.formattedText)
    }

    companion object {
        fun installOn(editText: EditText, primaryFormat: String, valueListener: ValueListener?): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, valueListener)
            listener.mPreviousLength = editText.text.length
            editText.addTextChangedListener(listener)
            return listener
        }
    }
}
