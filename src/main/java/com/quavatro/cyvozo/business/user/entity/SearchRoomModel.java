/*
 * Search hit for a room that adds nothing to the LiveModel fields it inherits.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class SearchRoomModel
        extends LiveModel {
}
