/*
 * Shows a "mine" account screen: on setup it reads identifiers and session values from stored
 * preferences, the fragment arguments and the device, then themes the background, code image and
 * buttons by apk type. Whenever the fragment resumes it asks the presenter for account data, which
 * comes back through onLoadContribtorComplete and fills the user-info text views. The register and
 * login buttons open LoginAndRegisterActivity with the same gathered identifiers. The logout
 * button asks for confirmation through a dialog. A successful logout result clears the stored
 * login flags and fetches again, so the fields set in initView must be in place before any fetch
 * can run.
 */
package com.priritro.appstore.phone.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.base.BaseMvpFragment
import com.priritro.appstore.phone.bean.LoginAndRegisterBean
import com.priritro.appstore.phone.bean.UserInfoBean
import com.priritro.appstore.phone.callback.IView
import com.priritro.appstore.phone.presenter.MineFragmentPresenter
import com.priritro.appstore.phone.ui.LoginAndRegisterActivity
import com.priritro.appstore.phone.ui.PaymentActivity
import com.priritro.appstore.phone.utils.DeviceUtils
import com.priritro.appstore.phone.utils.SpUtils
import com.priritro.appstore.phone.utils.UniqueUtils

/**
 * Acts as both the MVP view its presenter reports to and the click listener for the four action
 * buttons.
 */
class MineFragment_v2 : BaseMvpFragment<IView<Any>, MineFragmentPresenter>(), IView<Any>, View.OnClickListener {

    var apkType: String? = null
    var channelType: String? = null
    /**
     * Must be assigned in initView before glideMineBg reads it; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var categorykind: String
    var uniqueStr:String? = null //唯一标识
    var deviceName:String? = null
    /**
     * Read from the stored "sessionId" value and sent both to the presenter and as the "sessionId"
     * extra.
     */
    var cookie:String? = null

    /**
     * Read from the stored "JSESSIONID" value; it is only passed to the presenter.
     */
    var strJSESSIONID: String? = null

    /**
     * Taken from the "note" fragment argument; when non-empty it also becomes categorykind.
     */
    var note: String? = null

    /**
     * Stays null until the presenter delivers a UserInfoBean; while null, initUserInfo shows
     * placeholder text and the logout button only shows a toast.
     */
    var userInfoBean: UserInfoBean? = null

    override fun setMainLayout(): Int {
        return R.layout.common_fragment_mine_v2
    }

    override fun initBeforeData() {

    }

    override fun initView() {
        presenter?.initView()
        if (arguments != null) {
            // The !! cannot fail here because the null check just above covers it.
            note = arguments!!.getString("note")
        }
        // A non-empty note argument takes priority over the stored "categorykind" value.
        if (!TextUtils.isEmpty(note)) {
            categorykind = note!!
        } else {
            categorykind = SpUtils.get(mActivity, "categorykind", "") as String
        }
        apkType = SpUtils.get(mActivity, "apk_type", "") as String
        channelType = SpUtils.get(mActivity, "channel_type", "") as String
        // Runs before any fetch, since onNetWork sends nothing while uniqueStr is still null.
        requestPermission()
        deviceName = DeviceUtils.getDeviceId(mActivity)
        cookie = SpUtils.get(mActivity, "sessionId", "") as String
        strJSESSIONID = SpUtils.get(mActivity, "JSESSIONID", "") as String

        // The background URL depends on the "_G" suffix of categorykind; for example, "X_G4"
        // selects the variant ending in "_4".
        loadImage(requireView().findViewById(R.id.mine_iv_bg_v2), glideMineBg(categorykind))
        loadImage(requireView().findViewById(R.id.mine_iv_zxing_v2),
                "https://cdn.example/upload/pics/ott_v2/gsc/img/mine_zxing.png")

        requireView().findViewById<ImageView>(R.id.mine_iv_register_v2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mine_iv_login_v2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mine_iv_payment_v2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mine_iv_logout_v2).setOnClickListener(this)

        // For this apk type, the background and code images loaded just above are replaced, and
        // the buttons and text views get a matching theme. Any other type only swaps in the
        // default button drawables.
        if ("xx_mfyd" == apkType) {
            loadImage(requireView().findViewById(R.id.mine_iv_bg_v2), "https://cdn.example/upload/pics/ott_v2/mfyd/bg/mine_bg.png")
            loadImage(requireView().findViewById(R.id.mine_iv_zxing_v2), "https://cdn.example/upload/pics/ott_v2/mfyd/img/mine_zxing.png")
            loadImage(requireView().findViewById(R.id.mine_iv_register_v2), R.drawable.mfyd_mine_register_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_login_v2), R.drawable.mfyd_mine_login_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_payment_v2), R.drawable.mfyd_mine_payment_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_logout_v2), R.drawable.mfyd_mine_logout_btn_v2)
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_number_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_ucode_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_name_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_endtime_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_device_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_version_v2).setTextColor(resources.getColor(R.color.mine_yd_text_color))
        } else {
            loadImage(requireView().findViewById(R.id.mine_iv_register_v2), R.drawable.mine_register_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_login_v2), R.drawable.mine_login_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_payment_v2), R.drawable.mine_payment_btn_v2)
            loadImage(requireView().findViewById(R.id.mine_iv_logout_v2), R.drawable.mine_logout_btn_v2)
        }
    }

    /**
     * Builds a variant of the default background URL from the category kind. Example: kind "X_G2"
     * gives head ".../mfzw_mine_bg" and postfix "png", so the result is ".../mfzw_mine_bg_2.png".
     * The first matching suffix wins, so a kind containing "_G10" still matches "_G1". A kind with
     * no "_G1".."_G6", including an empty one, returns "".
     */
    private fun glideMineBg(kind: String): String{
        var bg= "https://cdn.example/upload/pics/ott_v2/mfzw/bg/mfzw_mine_bg.png"
        val postfix=bg.substring(bg.lastIndexOf(".") + 1,bg.length)
        val head=bg.replace("." + postfix,"")
        if(kind.contains("_G1")){
            bg = head + "_" + 1  + "." + postfix
        }else if(kind.contains("_G2")){
            bg =head + "_" + 2  + "." + postfix
        }else if(kind.contains("_G3")){
            // _G3 keeps the default background
        }else if(kind.contains("_G4")){
            bg = head + "_" + 4  + "." + postfix
        }else if(kind.contains("_G5")){
            bg = head + "_" + 5 + "." + postfix
        }else if(kind.contains("_G6")){
            bg =head + "_" + 6  + "." + postfix
        }else{
            bg = ""
        }
        return bg
    }

    /**
     * Only checks the phone-state permission and does not ask for it; the check decides the flag
     * passed to UniqueUtils.getUnique.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.READ_PHONE_STATE) } == PackageManager.PERMISSION_GRANTED) {
                uniqueStr = UniqueUtils.getUnique(mActivity, true)
            } else {
                uniqueStr = UniqueUtils.getUnique(mActivity, false)
            }
        } else {
            // Below Android M, permissions are granted at install time, so the flag is passed as
            // true without a check.
            uniqueStr = UniqueUtils.getUnique(mActivity, true)
        }
    }

    /**
     * Every value is read through userInfoBean?, so a null bean takes the empty branch of each
     * check: placeholder nickname, bare number label, and hidden product and end-time rows.
     */
    private fun initUserInfo() {
        if (TextUtils.isEmpty(userInfoBean?.uPhoneNum)) {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_number_v2).text = "用户昵称:  " + "请注册登录!"
        } else {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_number_v2).text = "用户昵称:  " + userInfoBean?.uPhoneNum
        }

        if (TextUtils.isEmpty(userInfoBean?.uCode)) {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_ucode_v2).text = "您的编号:  "
        } else {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_ucode_v2).text = "您的编号:  " + userInfoBean?.uCode
        }

        if (TextUtils.isEmpty(userInfoBean?.pName)) {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_name_v2).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_name_v2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_name_v2).text = "产品名称:  " + userInfoBean?.pName
        }

        // The stored "is_expire" flag is true exactly when an end time is present and false
        // otherwise, and it is rewritten on every refresh.
        if (TextUtils.isEmpty(userInfoBean?.pEndTime)) {
            SpUtils.put(mActivity, "is_expire", false)
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_endtime_v2).visibility = View.GONE
        } else {
            SpUtils.put(mActivity, "is_expire", true)
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_endtime_v2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mine_tv_user_info_endtime_v2).text = "到期时间:  " + userInfoBean?.pEndTime
        }
        // The device and version rows do not depend on userInfoBean, so they are filled even
        // before login.
        requireView().findViewById<TextView>(R.id.mine_tv_user_info_device_v2).text = "设备信息:  " + DeviceUtils.getModel() + "_" + DeviceUtils.getOsVersion()
        requireView().findViewById<TextView>(R.id.mine_tv_user_info_version_v2).text = "版本信息:  " + DeviceUtils.getAppVersionName(mActivity) + "_" + channelType
    }

    override fun onLoadContributorStart() {

    }

    override fun onLoadContribtorComplete(result: Any?) {
        // These are two separate checks rather than an else chain, and a result of any other type
        // is ignored.
        if (result is UserInfoBean) {
            userInfoBean = result
            initUserInfo()
        }
        if (result is LoginAndRegisterBean) {
            // Only the code "0000" clears the stored login state; any other code leaves everything
            // unchanged with no message.
            if (TextUtils.equals("0000", result.code)) {
                SpUtils.put(mActivity, "is_login", false)
                SpUtils.put(mActivity, "phone_number", "")
                showToast("注销成功！")
                // Fetches again so the screen reloads account data after the stored login flag and
                // phone number are cleared.
                onNetWork()
            }
        }
    }

    override fun onError(error: String?) {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mine_iv_register_v2 -> {
                // This starts from the host activity, so the result of request 200 goes to the activity's
                // onActivityResult, not this fragment's.
                activity!!.startActivityForResult(Intent(mActivity, LoginAndRegisterActivity::class.java)
                        .putExtra("apk_type", apkType)
                        .putExtra("channel_type", channelType)
                        .putExtra("uniqueStr", uniqueStr)
                        .putExtra("deviceName", deviceName)
                        .putExtra("sessionId", cookie)
                        .putExtra("type", 0)
                        .putExtra("uCode", userInfoBean?.uCode).putExtra("note", note)
                        , 200)
            }
            // Same launch as register, except "type" is 1 instead of 0; both use request code 200
            // and forward the current uCode and note.
            R.id.mine_iv_login_v2 -> {
                activity!!.startActivityForResult(Intent(mActivity, LoginAndRegisterActivity::class.java)
                        .putExtra("apk_type", apkType)
                        .putExtra("channel_type", channelType)
                        .putExtra("uniqueStr", uniqueStr)
                        .putExtra("deviceName", deviceName)
                        .putExtra("sessionId", cookie)
                        .putExtra("type", 1)
                        .putExtra("uCode", userInfoBean?.uCode).putExtra("note", note)
                        , 200)
            }
            // Payment opens without any extras and without waiting for a result.
            R.id.mine_iv_payment_v2 -> {
                activity!!.startActivity(Intent(mActivity, PaymentActivity::class.java))
            }
            R.id.mine_iv_logout_v2 -> {
                // The confirmation dialog is shown only when a phone number has been loaded.
                if (TextUtils.isEmpty(userInfoBean?.uPhoneNum)) {
                    showToast("请您先绑定手机号~")
                } else {
                    // The confirm button hands this fragment to LogoutClickListener, and cancel
                    // uses the shared CancelClickListener.
                    val dialog: Dialog = AlertDialog.Builder(mActivity!!)
                            .setTitle("提示")
                            .setMessage("确定是否注销/删除账号？")
                            .setNeutralButton("确定", LogoutClickListener(this))
                            .setNegativeButton("取消", CancelClickListener)
                            .create()
                    dialog.show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, so the account data is reloaded after returning from the login,
        // register or payment screens.
        onNetWork()
    }

    override fun onNetWork() {
        // If any field is still null, for example because the fragment resumes before initView
        // sets them, no request is sent and the screen keeps its current content.
        if (strJSESSIONID == null || apkType == null || channelType == null || uniqueStr == null || deviceName == null || cookie == null) {
            return
        }
        // The !! operators cannot fail after the guard above, because each value was checked for
        // null first.
        presenter?.getMineData(strJSESSIONID!!, apkType!!, channelType!!, uniqueStr!!, deviceName!!, cookie!!)
    }

    /**
     * Each call creates a new presenter.
     */
    override fun createPresenter(): MineFragmentPresenter {
        return MineFragmentPresenter()
    }
}
