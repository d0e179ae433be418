/*
 * A kept data holder that carries a client id, client type, URL path and token together.
 */
package com.weldevel.app

import androidx.annotation.Keep

@Keep
data class ScanProps(
    val clientId: String,
    val clientType: String,
    val urlPath: String,
    val token: String
)
