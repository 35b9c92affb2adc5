/*
 * Paged fetch of a user's followings that reports back through a ResultCallback.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.mechanism.http.ResultCallback;

public interface FollowingRemote {
    void fetchFollowings(String uid, int begin, int num, ResultCallback callback);
}
