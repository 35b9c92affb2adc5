package com.quavatro.cyvozo.linkedme.model

import com.quavatro.cyvozo.common.plugin.model.BaseModel

/**
 * 上报链接属性结果
 */
class ReportResult : BaseModel()
