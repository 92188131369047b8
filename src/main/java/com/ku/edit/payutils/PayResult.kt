/*
 * Picks resultStatus out of the raw map; it is null when the key is absent.
 */
package com.ku.edit.payutils

/** The map that PayTask.payV2 returns; "9000" in resultStatus means paid. */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
}
