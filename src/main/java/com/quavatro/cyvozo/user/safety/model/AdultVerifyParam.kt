/*
 * Request parameter for the kid-lock verify endpoint; RequestInfo supplies the path and URL
 * builder, and this class adds only uid.
 */
package com.quavatro.cyvozo.user.safety.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(
        path = "App_HOST/api/user/kid_lock/verify",
        builder = InkeURLBuilder::class
)
internal class AdultVerifyParam : ParamEntity() {
    var uid: Int = 0
}
