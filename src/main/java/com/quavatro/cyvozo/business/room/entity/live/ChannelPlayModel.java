/*
 * Response model pairing one channel's details with the list of its live entries.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class ChannelPlayModel extends BaseModel
{
    public ChannelInfo channel;
    public ArrayList<ChannelLiveModel> live_list;
    
    

}
