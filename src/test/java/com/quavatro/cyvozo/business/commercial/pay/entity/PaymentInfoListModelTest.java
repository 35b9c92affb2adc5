/*
 * Passes a fixed JSON answer straight to ModelHttpResponse.onResponse, with no network involved.
 * It then reads the parsed PaymentInfoListModel and checks the default package and channel, the
 * package list, and the lookup by diamond count.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The package list of Pay_HOST/api/payment/info (the charge screens' grid and cards): the answer
 * parses into PaymentInfoListModel with the server's default package and channel, and the
 * first-charge offer finds its 60-diamond package by num.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentInfoListModelTest {

    /**
     * Three packages with num 6, 60 and 300. Only the second has num 60, so the lookup must return
     * exactly that element (index 1, id 12). The defalut_* keys are spelled as the model's fields
     * read them.
     */
    private static final String BODY = "{\"dm_error\":0,\"defalut_id\":12,\"defalut_channel\":1,\"payments\":["
            + "{\"id\":11,\"num\":6,\"pay_money\":600,\"desc\":\"\",\"worthWhile\":0},"
            + "{\"id\":12,\"num\":60,\"pay_money\":6000,\"desc\":\"bonus\",\"worthWhile\":1},"
            + "{\"id\":13,\"num\":300,\"pay_money\":30000,\"desc\":\"\",\"worthWhile\":0}]}";

    @Test
    public void answerParsesAndFirstChargeFindsThe60Package() {
        ModelHttpResponse<PaymentInfoListModel> response = new ModelHttpResponse<>(PaymentInfoListModel.class);
        // getData is read only after this returns true for status 200 and a zero dm_error.
        assertTrue(response.onResponse(200, BODY));

        PaymentInfoListModel list = response.getData();
        assertEquals(12, list.defalut_id);
        assertEquals(1, list.defalut_channel);
        assertEquals(3, list.payments.size());
        assertEquals(6000, list.payments.get(1).pay_money);
        assertEquals(1, list.payments.get(1).worthWhile);

        PaymentInfo sixty = list.getPaymentInfoByNum(PaymentInfoListModel.FIRST_CHARGE_PAYMENT_NUM);
        // assertSame rather than assertEquals: the lookup must return the element held in the list
        // itself.
        assertSame(list.payments.get(1), sixty);
        assertEquals(12, sixty.id);
        // No package has num 61, so the lookup returns null and does not fall back to a nearby
        // package.
        assertNull(list.getPaymentInfoByNum(61));
    }
}
