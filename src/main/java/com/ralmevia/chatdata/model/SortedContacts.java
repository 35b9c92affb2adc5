package com.ralmevia.chatdata.model;

/**
 * The stored contacts after sorting: versionId is the version of the first one, 0 when there are
 * none. The contact loader sends it as the sync version.
 */
public class SortedContacts {
    public long versionId;
}
