/*
 * Decides from an UpdateData whether a usable new version is offered.
 */
package com.galleza.app.update.entity

/**
 * Even with isLatest false, a blank md5 alone makes this false.
 */
fun UpdateData.hasNewVersion(): Boolean = !(isLatest || apkUrl.isBlank() || version.isBlank() || md5.isBlank() || content.isBlank())
