/*
 * A shared dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.priritro.appstore.phone.ui.fragment

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
