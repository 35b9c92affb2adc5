/*
 * Holds the version-check response that Gson fills by the SerializedName keys, which often differ
 * from the property names, such as isPredown read into isSilent.
 */
package com.galleza.app.update.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * The silent, force and prompt-count fields are Ints rather than Booleans, while isLatest is a
 * Boolean; hasNewVersion combines isLatest with four text fields.
 */
data class UpdateData(
        @SerializedName("url")
        val apkUrl: String,
        @SerializedName("version")
        val version: String,
        @SerializedName("isPredown")
        val isSilent: Int = 0,
        @SerializedName("isForce")
        val isForce: Int = 0,
        @SerializedName("forceCount")
        val promptCount: Int = 0,
        @SerializedName("md5")
        val md5: String,
        @SerializedName("cancelDesc")
        val cancelText: String,
        @SerializedName("confirmDesc")
        val okText: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("desc")
        val content: String,
        @SerializedName("packageSize")
        val apkTotalSize: Int,
        @SerializedName("wording")
        val noVersionPrompt: String,
        @SerializedName("isLastest")
        val isLatest: Boolean = true,
        @SerializedName("upID")
        val updateId: Int) : ProguardKeep
