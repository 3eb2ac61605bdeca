/*
 * Shows a fixed layout under the payment title; it reads no extras, returns no result and does not
 * watch the payment.
 */
package com.priritro.appstore.phone.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.priritro.appstore.phone.R

/** The payment screen: a code to scan; the payment itself completes outside the app. */
class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setTitle(R.string.payment)
    }
}
