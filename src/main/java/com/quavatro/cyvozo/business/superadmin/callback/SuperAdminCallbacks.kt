/*
 * Defines the callback through which a listener receives the super-admin result as a boolean.
 */
package com.quavatro.cyvozo.business.superadmin.callback

interface SuperAdminCallbacks {
    interface SuperAdminCallback {
        fun onSuperChanged(isSuper: Boolean)
    }
}
