/*
 * Declares RoomInfo, a class with no fields, constructor parameters or methods.
 */
package com.quavatro.cyvozo.business.room.model.info

class RoomInfo {

}
