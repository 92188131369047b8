// Billing stand-in for Alipay's PayTask (not rebuilt): every payment answers unpaid, resultStatus
// "6001" (cancelled by the user), unless a test's own call has set testResultStatus.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /**
     * Ignores both arguments and shows no payment page, unlike Alipay's PayTask.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to testResultStatus, "result" to "", "memo" to "")

    companion object {
        /** Only tests set this. */
        @JvmStatic
        var testResultStatus = "6001"
    }
}
