/*
 * Request parameters for the report reason endpoint; LiveNetManager.getReportReasons sets type and
 * expects a ReportReasonModel response.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/report/reason", builder = InkeDefaultURLBuilder.class)
public class ReqReportReasonParam extends ParamEntity {
    public String type;
}
