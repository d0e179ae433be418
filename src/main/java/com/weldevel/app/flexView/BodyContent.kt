/*
 * A Gson-mapped content block that pairs a type with raw JSON data, read from the keys "type" and
 * "data_json".
 */
package com.weldevel.app.flexView

import androidx.annotation.Keep

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Keep
data class BodyContent(
    @SerializedName("type")
    val type: ContentType,
    @SerializedName("data_json")
    val dataJson: JsonObject
)
