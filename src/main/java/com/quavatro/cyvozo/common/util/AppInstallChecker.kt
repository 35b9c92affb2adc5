/*
 * Reports whether an app is present. It first matches the package name against the installed
 * packages. If there is no match and a scheme is given, it then checks whether any activity
 * resolves a VIEW intent for that scheme URI.
 */
package com.quavatro.cyvozo.common.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.quavatro.cyvozo.base.utils.ContextUtils

object AppInstallChecker {

    @JvmStatic
    fun isAppInstalled(packageName: String, scheme: String? = null): Boolean {
        val packageManager = ContextUtils.getPackageManager()
        val pList = packageManager.getInstalledPackages(0)
        var installed = false
        for (pi in pList) {
            if (TextUtils.equals(packageName, pi.packageName)) {
                return true
            }
        }
        // This is reached only when no package matched. A parse or query exception leaves the
        // result false, as does a null or empty scheme.
        if (!scheme.isNullOrEmpty()) {
            val uri = Intent(Intent.ACTION_VIEW)
            try {
                uri.setData(Uri.parse(scheme))
                val componentList =
                    packageManager.queryIntentActivities(uri, PackageManager.GET_RESOLVED_FILTER)
                if (componentList.size > 0) {
                    installed = true
                }
            } catch (ignore: Exception) {
            }
        }
        return installed
    }
}
