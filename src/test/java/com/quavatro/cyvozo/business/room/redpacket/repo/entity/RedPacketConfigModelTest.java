package com.quavatro.cyvozo.business.room.redpacket.repo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RedPacketConfigModelTest {

    private static String limits(int min, int max) {
        return "{\"min_money\":" + min + ",\"max_money\":" + max + ",\"min_money_txt\":\"at least " + min + "\","
                + "\"max_money_txt\":\"at most " + max + "\",\"min_packet_count\":1,\"max_packet_count\":50,"
                + "\"min_packet_count_txt\":\"at least 1\",\"max_packet_count_txt\":\"at most 50\","
                + "\"defeat_money\":\"" + min + "\",\"defeat_packet_count\":\"5\"}";
    }

    @Test
    public void serverConfigParsesAndSurvivesTheParcelToTheSendDialog() {
        String json = "{\"random_red_packet\":" + limits(100, 10000) + ",\"average_red_packet\":" + limits(10, 1000)
                + ",\"duration\":[-1,60,180],\"desc\":\"Rules\","
                + "\"commission_config\":[{\"rate\":5,\"min_money\":100,\"max_money\":999}],"
                + "\"commission_txt\":\"fee\",\"commission_tip\":\"A fee is kept\"}";

        RedPacketConfigModel config = new Gson().fromJson(json, RedPacketConfigModel.class);
        assertEquals(100, config.getRandomConfig().getMin());
        assertEquals("at most 1000", config.getAverageConfig().getMaxNotice());
        assertEquals(Arrays.asList(-1, 60, 180), config.getDurations());
        assertEquals(100L, config.getCommissionConfig().get(0).getMinMoney());

        // SendPacketDialog.show hands the config over in its arguments.
        Bundle args = new Bundle();
        args.putParcelable("extra_red_packet_config", config);
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(RedPacketConfigModel.class.getClassLoader());
        parcel.recycle();
        assertEquals(config, read.getParcelable("extra_red_packet_config"));

        RedPacketConfigModel noCommission = new RedPacketConfigModel(config.getRandomConfig(), config.getAverageConfig(),
                config.getDurations(), null, null, null, "tip");
        Parcel p2 = Parcel.obtain();
        noCommission.writeToParcel(p2, 0);
        p2.setDataPosition(0);
        RedPacketConfigModel back = RedPacketConfigModel.CREATOR.createFromParcel(p2);
        p2.recycle();
        assertNull(back.getCommissionConfig());
        assertEquals(noCommission, back);
    }
}
