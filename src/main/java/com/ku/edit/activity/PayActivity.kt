/*
 * Runs a payment screen. Tapping the pay button asks ContrastBackend to create an Alipay order
 * from orderId and the blueId from MathUtils. It hands the returned sign to the Alipay PayTask,
 * then reports the outcome on the main thread. A successful payment is saved through SPUtil and
 * shown as a toast. The back button closes the screen, and the agreement link opens
 * PayProtocolActivity.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.base.lib_base.utils.ToastUtil
import com.contrast.backend.ContrastBackend
import com.contrast.backend.tools.MathUtils
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R
import com.ku.edit.payutils.PayResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PayActivity : LibBaseActivity(){

    private var orderId = 0
    private var clickNumber = 0
    /**
     * Only a resultStatus equal to this string counts as success; any other value, including null,
     * takes the failure toast, because TextUtils.equals returns false on null.
     */
    val REQUEST_STATUS = "9000"

    override fun onResume() {
        super.onResume()

    }

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.act_pay_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        initView()
        initClick()
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.agreementClick).setOnClickListener {
            PayProtocolActivity.startActivity(mContext)
        }
        findViewById<TextView>(R.id.toPayClick).setOnClickListener {
            toPay(orderId)
        }
    }

    /**
     * Order creation runs on the IO dispatcher of lifecycleScope; if the backend reply is not
     * successful, nothing else happens and no toast is shown.
     */
    private fun toPay(payId:Int){
        clickNumber++
        val blueId = MathUtils.getBlueId(mContext)
        lifecycleScope.launch (Dispatchers.IO){
            val createOrderByAliPay = ContrastBackend.getInstance(mContext).createOrderByAliPay(payId,blueId)
            if (createOrderByAliPay.success){
                // payV2 blocks while the Alipay flow runs, so it is called on a separate thread
                // instead of the coroutine or the UI thread.
                Thread {
                    val alipay = PayTask(this@PayActivity)
                    val result = alipay.payV2(createOrderByAliPay.data!!.sign, true)
                    // The result is handled back on the main dispatcher because it shows toasts.
                    lifecycleScope.launch (Dispatchers.Main){
                        if (TextUtils.equals(PayResult(result).resultStatus, REQUEST_STATUS)){
                            // Stores "1" through SPUtil under the names pay_status and
                            // pay_status_key as the record of a completed payment.
                            SPUtil.save(mContext,"pay_status","pay_status_key","1")
                            ToastUtil.showShort(mContext,"支付成功")
                        }else{
                            ToastUtil.showShort(mContext,"支付失败")
                        }
                    }
                }.start()


            }
        }
    }

    private fun initView() {
        ImmersionBar.with(this).init()
    }

    companion object{
        /**
         * Opens the screen with no extras.
         */
        fun startActivity(context: Context){
            val intent = Intent(context, PayActivity::class.java)
            context.startActivity(intent)
        }
    }
}
