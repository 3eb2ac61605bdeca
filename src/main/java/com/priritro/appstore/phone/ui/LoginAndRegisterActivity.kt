/*
 * Reads a phone number and sends it together with the device and channel values taken from this
 * activity's own intent extras. If the answer's code is "0000", the activity stores the login flag
 * and the number, returns RESULT_OK and closes; any other answer shows the server's msg as a
 * toast.
 */
package com.priritro.appstore.phone.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.bean.LoginAndRegisterBean
import com.priritro.appstore.phone.callback.IView
import com.priritro.appstore.phone.presenter.MineFragmentPresenter
import com.priritro.appstore.phone.utils.SpUtils

/** Registers ("type" 0) or logs in ("type" 1) a phone number for this device. */
class LoginAndRegisterActivity : AppCompatActivity(), IView<Any> {
    private val presenter = MineFragmentPresenter()
    /**
     * Kept from the tap, so that success stores the number that was actually sent.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_and_register)
        presenter.view = this
        // Must follow setting view, because initView reads the server address through this
        // activity.
        presenter.initView()
        val type = intent.getIntExtra("type", 0)
        // Any type but 0 shows login; a missing extra reads as 0, which means register.
        setTitle(if (type == 0) R.string.register else R.string.login)
        val submit = findViewById<Button>(R.id.login_btn_submit)
        submit.text = title
        submit.setOnClickListener {
            phone = findViewById<EditText>(R.id.login_et_phone).text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show()
            } else {
                presenter.login(type, phone, intent.getStringExtra("uniqueStr"), intent.getStringExtra("deviceName"),
                    intent.getStringExtra("uCode"), intent.getStringExtra("apk_type"), intent.getStringExtra("channel_type"),
                    intent.getStringExtra("sessionId"), intent.getStringExtra("note"))
            }
        }
    }

    override fun onLoadContribtorComplete(result: Any?) {
        // Every result is cast to LoginAndRegisterBean, the only answer this page asks for.
        val bean = result as LoginAndRegisterBean
        if ("0000" == bean.code) {
            SpUtils.put(this, "is_login", true)
            SpUtils.put(this, "phone_number", phone)
            setResult(RESULT_OK)
            finish()
        } else {
            onError(bean.msg)
        }
    }

    override fun onLoadContributorStart() {}

    override fun onError(error: String?) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // A late answer then finds no view, so it neither shows a toast nor finishes the activity.
        presenter.view = null
        super.onDestroy()
    }
}
