/*
 * A TextWatcher that trims an EditText's number to at most one digit after the decimal point and
 * at most 100 characters before it. After each edit it rebuilds the text and writes it back only
 * when it changed, keeping the cursor at the end.
 */
package com.tellalio.android.argus.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class DecimalPlacesLimiter(val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(editable: Editable) {
        val currentText: String = editText.text.toString()
        if (currentText.isEmpty()) return
        val normalized: String = reduceDecimalPlacesToOne(currentText)
        // Writing only on change matters because setText fires this watcher again; the second pass
        // finds nothing to trim and stops.
        if (normalized != currentText) {
            editText.setText(normalized)
            editText.setSelection(editText.text.length)
        }
    }

    private fun reduceDecimalPlacesToOne(value: String): String {
        // Start numbers with 0 if they start with a dot or a comma
        var value = value
        if (value[0] == '.' || value[0] == ',') {
            value = ("0$value")
        }
        val length = value.length
        val result = StringBuilder()
        var hasDecimalPoint = false
        var decimalPlacesUsed = 0
        var digitsBeforeDecimal = 0
        // Copies characters until a second decimal digit or a 101st leading character would be
        // added, so ".57" becomes "0.57" and then "0.5".
        run {
            var i = 0
            while (i < length) {
                val currentChar = value[i]
                if (currentChar == '.' || hasDecimalPoint) {
                    if (currentChar == '.' || currentChar == ',') {
                        hasDecimalPoint = true
                    } else { decimalPlacesUsed++
                        if (decimalPlacesUsed > 1) {
                            break
                        }
                    }
                } else {
                    digitsBeforeDecimal++
                    if (digitsBeforeDecimal > 100) {
                        break
                    }
                }
                result.append(currentChar)
                i++
            }
        }
        return result.toString()
    }
}
