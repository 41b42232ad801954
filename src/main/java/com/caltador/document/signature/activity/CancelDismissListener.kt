package com.caltador.document.signature.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Dismisses the dialog on any button and does nothing more.
 */
internal object CancelDismissListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}
