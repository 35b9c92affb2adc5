/*
 * Turns each tracked room action into one generated event object, copies the caller's ids, source
 * or mode into its fields, and hands it to Trackers to send right away. The object keeps no state
 * between calls, and nullable arguments are assigned exactly as given. The create-live popup pair
 * is called from GameRoomManager.showChooseRoomModeDialog: the visit when the dialog opens, the
 * click when a mode is chosen.
 */
package com.quavatro.cyvozo.business.room

import com.quavatro.cyvozo.mechanism.track.codegen.TrackCreateLivePopClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackCreateLivePopVisit
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGameSetClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGameSetSaveClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGameWindowClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGameWindowVisit
import com.quavatro.cyvozo.mechanism.track.codegen.TrackInviteFriendClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveGameLinkClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveGameLinkView
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveModeClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMyFriendsPushClick
import com.quavatro.cyvozo.tracker.Trackers

object RoomTrackReporter {

    /**
     * Sends an event with no fields set; the same holds for reportGameWindowClick.
     */
    fun reportGameWindowVisit() {
        val trackGameWindowVisit = TrackGameWindowVisit()
        Trackers.getInstance().sendTrackData(trackGameWindowVisit)
    }

    fun reportGameWindowClick() {
        val trackGameWindowClick = TrackGameWindowClick()
        Trackers.getInstance().sendTrackData(trackGameWindowClick)
    }

    /**
     * Given the same source as the later click event, so a popup visit and its click carry
     * matching values.
     */
    fun reportCreateLivePopVisit(source: String?) {
        val trackCreateLivePopVisit = TrackCreateLivePopVisit()
        trackCreateLivePopVisit.source = source
        Trackers.getInstance().sendTrackData(trackCreateLivePopVisit)
    }

    /**
     * mode is the string label from the mode view, not the int handed to the dialog's listener.
     */
    fun reportCreateLivePopClick(source: String?, mode: String?) {
        val trackCreateLivePopClick = TrackCreateLivePopClick()
        trackCreateLivePopClick.source = source
        trackCreateLivePopClick.mode = mode
        Trackers.getInstance().sendTrackData(trackCreateLivePopClick)
    }

    /**
     * The live_id, show_id pair is copied unchanged into this event and the next three.
     */
    fun reportGameSetClick(live_id: String?, show_id: String?) {
        val trackGameSetClick = TrackGameSetClick()
        trackGameSetClick.live_id = live_id
        trackGameSetClick.show_id = show_id

        Trackers.getInstance().sendTrackData(trackGameSetClick)
    }

    fun reportGameSetSaveClick(live_id: String?, show_id: String?) {
        val trackGameSetSaveClick = TrackGameSetSaveClick()
        trackGameSetSaveClick.live_id = live_id
        trackGameSetSaveClick.show_id = show_id

        Trackers.getInstance().sendTrackData(trackGameSetSaveClick)
    }

    fun reportLiveModeClick(live_id: String?, show_id: String?) {
        val trackLiveModeClick = TrackLiveModeClick()
        trackLiveModeClick.live_id = live_id
        trackLiveModeClick.show_id = show_id

        Trackers.getInstance().sendTrackData(trackLiveModeClick)
    }

    fun reportMyFriendsPushClick(live_id: String?, show_id: String?) {
        val trackMyFriendsPushClick = TrackMyFriendsPushClick()
        trackMyFriendsPushClick.live_id = live_id
        trackMyFriendsPushClick.show_id = show_id

        Trackers.getInstance().sendTrackData(trackMyFriendsPushClick)
    }

    /**
     * invite_uid and obj_uid are both plain strings, so swapping the two arguments still compiles
     * but fills the fields the wrong way round.
     */
    fun reportInviteFriendClick(live_id: String?, show_id: String?, invite_uid: String?, obj_uid: String?) {
        val trackInviteFriendClick = TrackInviteFriendClick()
        trackInviteFriendClick.live_id = live_id
        trackInviteFriendClick.show_id = show_id
        trackInviteFriendClick.invite_uid = invite_uid
        trackInviteFriendClick.obj_uid = obj_uid

        Trackers.getInstance().sendTrackData(trackInviteFriendClick)
    }

    fun reportLiveGameLinkView(invite_uid: String?) {
        val trackLiveGameLinkView = TrackLiveGameLinkView()
        trackLiveGameLinkView.invite_uid = invite_uid

        Trackers.getInstance().sendTrackData(trackLiveGameLinkView)
    }

    /**
     * Unlike the events above, this one carries mode but no show_id.
     */
    fun reportLiveGameLinkClick(live_id: String?, mode: String?) {
        val trackLiveGameLinkClick = TrackLiveGameLinkClick()
        trackLiveGameLinkClick.live_id = live_id
        trackLiveGameLinkClick.mode = mode
        Trackers.getInstance().sendTrackData(trackLiveGameLinkClick)
    }
}
