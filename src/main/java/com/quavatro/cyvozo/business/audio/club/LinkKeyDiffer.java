/*
 * Compares new link data with an adapter's bound items by user id. Each side is mapped to LinkKey
 * objects whose equality uses only the user id, and the two key sets are passed to
 * Iterables.difference. Each key keeps its source object as payload, so the original AudioLinkInfo
 * or BindInfo can be recovered from a result key.
 */
package com.quavatro.cyvozo.business.audio.club;

import java.util.Objects;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.collect.Iterables;

import java.util.List;
import java.util.Set;

class LinkKeyDiffer {

    final static class LinkKey {
        final int userId;
        /**
         * Left out of equals and hashCode, so two keys for the same user are equal whatever they
         * carry.
         */
        final Object payload;

        LinkKey(int userId, Object payload) {
            this.userId = userId;
            this.payload = payload;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LinkKey linkKey = (LinkKey) o;
            return userId == linkKey.userId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId);
        }

        /**
         * info.u must be non-null, or this throws when reading its id.
         */
        public static LinkKey fromLinkInfo(AudioLinkInfo info) {
            return new LinkKey(info.u.id, info);
        }

        /**
         * Reads the id through linkInfo.linkUserModel, so both must be non-null.
         */
        public static LinkKey fromUserModel(AudioLinkController.BindInfo info) {
            return new LinkKey(info.linkInfo.linkUserModel.id, info);
        }
    }

    /**
     * Both lists are turned into key sets, so duplicate user ids within one list collapse to one
     * key, and matching across the lists uses the user id alone.
     */
    Set<LinkKey> diffKeys(List<AudioLinkInfo> dataList, List<AudioLinkController.BindInfo> adapterItems) {
        Set<LinkKey> newDataOnlySet = Iterables.difference(
                FluentIterable.from(dataList)
                        .transform(LinkKey::fromLinkInfo)
                        .toSet(),
                FluentIterable.from(adapterItems)
                        .transform(LinkKey::fromUserModel)
                        .toSet()
        );
        return newDataOnlySet;
    }
}
