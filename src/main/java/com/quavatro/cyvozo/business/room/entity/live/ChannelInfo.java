/*
 * Plain data holder for one channel: owner account, name, images, waiting count, icon strings, and
 * start and end times.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class ChannelInfo
{
    public UserModel account_info;
    public String bg_image;
    public int channel_id;
    public String name;
    public String image;
    public int waiting_count;
    public ArrayList<String> icon;
    
    public long start_at;
    public long end_at;
    
}
