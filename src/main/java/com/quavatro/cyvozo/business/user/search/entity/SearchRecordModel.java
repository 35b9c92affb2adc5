/*
 * Public-field holder for one search record: int create_time, record, business, share and stream
 * addresses, name, image, city, creator, a string id and an online user count.
 */
package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class SearchRecordModel extends BaseModel {
    
    public int create_time;

    public String record_url;

    public int source;

    public String buz_url;

    public String name;

    public String image;

    public String city;

    public UserModel creator;

    public String share_addr;
    
    public String stream_addr;
    
    public String id;
    
    public int online_users;
}
