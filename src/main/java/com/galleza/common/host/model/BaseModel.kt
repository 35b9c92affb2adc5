/*
 * Response wrapper holding payload, error code and message, where code zero counts as success.
 */
package com.galleza.common.host.model

class BaseModel<T> {
    var data: T? = null
    var dm_error = 0
    var error_msg: String? = null

    val isSuccess: Boolean
        get() = dm_error == 0
}
