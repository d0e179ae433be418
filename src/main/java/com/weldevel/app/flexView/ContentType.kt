package com.weldevel.app.flexView

import androidx.annotation.Keep

/**
 * The kind of a flex-view body. Nothing in this tree names a kind yet.
 */
@Keep
enum class ContentType
