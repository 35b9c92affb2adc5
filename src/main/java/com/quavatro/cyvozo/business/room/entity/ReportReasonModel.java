/*
 * Holds the list of reason strings for a report, as a BaseModel subclass.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class ReportReasonModel extends BaseModel {
    public List<String> reasons;
}
