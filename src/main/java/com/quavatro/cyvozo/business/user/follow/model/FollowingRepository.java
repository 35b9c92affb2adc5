/*
 * Local store of followings: bulk or single insert, delete and existence check by user id,
 * clearing, counting and paged text search.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;

import java.util.List;

public interface FollowingRepository {

    boolean insertAll(List<UserFollowingOrFanModel> users);

    void clear();

    boolean insert(UserFollowingOrFanModel relationShip);

    boolean deleteById(int uid);

    boolean exists(int uid);

    List<UserFollowingOrFanModel> query(String searchTxt, int beignIndex, int num);

    int count();
}
