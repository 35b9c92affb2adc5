/*
 * Fetches member users over the network through AudioClubNetManager.getRealClubUsers and maps each
 * HTTP response to its list of UserModel. A null response or null data yields an empty list rather
 * than an error.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.model.RealClubUsers;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.Collections;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class NetUserListProvider implements ClubManageContract.UserListProvider {
    private List<UserModel> toUsers(ModelHttpResponse<RealClubUsers> res) {
        if (res == null || res.getData() == null) {
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            return Collections.emptyList();
        }
        return res.getData().users;
    }

    @Override
    public Observable<List<UserModel>> fetchUsers(String id, int userId) {
        // The raw Func1 casts each emitted item to ModelHttpResponse before it hands the item to
        // toUsers.
        return AudioClubNetManager.getRealClubUsers(id, userId).map(new Func1() {
            @Override
            public Object call(Object obj) {
                return NetUserListProvider.this.toUsers((ModelHttpResponse) obj);
            }
        });
    }
}
