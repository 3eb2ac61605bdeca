/*
 * Builds its view in code: one padded TextView inside a ScrollView, with the title and text chosen
 * by the policy_type extra.
 */
package com.priritro.appstore.phone.ui

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.priritro.appstore.phone.R

/** "policy_type" 0 shows the registration agreement, 1 the privacy policy. */
class PolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, the agreement; any other value, not only 1, shows the
        // privacy policy.
        val agreement = intent.getIntExtra("policy_type", 0) == 0
        setTitle(if (agreement) R.string.registration_agreement else R.string.privacy_policy)
        val text = TextView(this)
        text.setPadding(32, 32, 32, 32)
        text.setText(if (agreement) R.string.registration_agreement_text else R.string.privacy_policy_text)
        setContentView(ScrollView(this).apply { addView(text) })
    }
}
