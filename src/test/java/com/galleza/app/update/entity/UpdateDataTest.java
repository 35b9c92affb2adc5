package com.galleza.app.update.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The version check offers an update only when isLastest is false and url, version, md5 and desc are all set. */
public class UpdateDataTest {

    private static UpdateData parse(String json) {
        return new Gson().fromJson(json, UpdateData.class);
    }

    @Test
    public void newVersionNeedsNotLatestAndCompleteApkInfo() {
        String complete = "\"url\":\"https://cdn.example/app.apk\",\"version\":\"5.2.0\",\"md5\":\"abc\",\"desc\":\"fixes\"";
        assertTrue(UpdateDataKtKt.hasNewVersion(parse("{\"isLastest\":false," + complete + "}")));
        assertFalse(UpdateDataKtKt.hasNewVersion(parse("{\"isLastest\":true," + complete + "}")));
        assertFalse(UpdateDataKtKt.hasNewVersion(parse(
                "{\"isLastest\":false,\"url\":\"https://cdn.example/app.apk\",\"version\":\"5.2.0\",\"md5\":\" \",\"desc\":\"fixes\"}")));
    }
}
