/*
 * Response model for the switch call; the presenter reads isSuccess and error_msg from it.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.common.plugin.model.BaseModel

class SwitchNotify : BaseModel() {
}
