/*
 * Empty response type; only fields inherited from BaseModel are available.
 */
package com.quavatro.cyvozo.business.push;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LogReportResult extends BaseModel {
}
