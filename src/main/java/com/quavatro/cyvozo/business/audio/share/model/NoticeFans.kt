/*
 * Response model adding no fields; the presenter reads only inherited success and error_msg.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.common.plugin.model.BaseModel

class NoticeFans : BaseModel()
