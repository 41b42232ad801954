/*
 * A stateless dialog action that only dismisses its dialog, used as the cancel button of the exit
 * confirmation.
 */
package com.caltador.document.signature.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DialogDismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
