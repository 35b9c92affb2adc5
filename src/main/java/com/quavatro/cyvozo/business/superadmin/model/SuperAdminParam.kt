/*
 * Request parameter with no fields of its own. Its annotation supplies the endpoint path and the
 * URL builder class used to form the request.
 */
package com.quavatro.cyvozo.business.superadmin.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@UrlBuilder.RequestInfo(path = "App_HOST" + "/api/super/check", builder = InkeURLBuilder::class)
internal class SuperAdminParam : ParamEntity()
