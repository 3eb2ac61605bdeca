/*
 * Holds the page weakly, so a dialog that outlives the page cannot keep it alive; once the page is
 * collected, or its presenter is null, a click does nothing.
 */
package com.priritro.appstore.phone.ui.fragment

import android.content.DialogInterface
import java.lang.ref.WeakReference

/** Confirming the logout dialog asks the server to log this device's user out. */
class LogoutClickListener(fragment: MineFragment_v2) : DialogInterface.OnClickListener {
    private val mRef = WeakReference(fragment)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        mRef.get()?.run { presenter?.logout(strJSESSIONID, apkType, channelType, uniqueStr, deviceName, cookie) }
    }
}
