/*
 * Response body of the config request. logid_list carries the experiment ids, and isSuccess is
 * inherited from BaseModel.
 */
package com.quavatro.cyvozo.mechanism.abtest.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * <p>ABTest配置结果实体<p>
 */

public class ABTestModel extends BaseModel implements ProguardKeep{

    public List<String> logid_list;
}
