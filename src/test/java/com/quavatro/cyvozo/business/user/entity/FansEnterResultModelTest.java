package com.quavatro.cyvozo.business.user.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/** The fans-group entry link comes from the rights.fans_manager_entry.url field of the server result. */
public class FansEnterResultModelTest {

    @Test
    public void readsTheEntryUrlAndGivesNullWithoutAnEntry() {
        Gson gson = new Gson();
        FansEnterResultModel withEntry = gson.fromJson(
                "{\"dm_error\":0,\"rights\":{\"fans_manager_entry\":{\"url\":\"https://h5.example/fans?id=7\",\"title\":\"Fans\"}}}",
                FansEnterResultModel.class);
        assertEquals("https://h5.example/fans?id=7", withEntry.rights.getFansEnterUrl());

        FansEnterResultModel withoutEntry = gson.fromJson("{\"dm_error\":0,\"rights\":{}}", FansEnterResultModel.class);
        assertNull(withoutEntry.rights.getFansEnterUrl());
    }
}
