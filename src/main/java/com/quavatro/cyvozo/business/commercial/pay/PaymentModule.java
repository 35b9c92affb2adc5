/*
 * When services are registered, installs PaymentNavigator in ServiceCenter as the MessageService.
 * The navigator is not built at registration but on the first get call.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;

public class PaymentModule extends LifeCycleComponent {

    @Override
    public void registerServices(Context context) {
        super.registerServices(context);
        Supplier<MessageService> messageServiceSupplier = new Supplier<MessageService>() {
            @Override
            public MessageService get() {
                return new PaymentNavigator();
            }
        };
        // Memoize caches the first navigator so every later get returns that same instance, and
        // the synchronized wrapper serializes concurrent get calls.
        ServiceCenter.register(MessageService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(messageServiceSupplier)));
    }

}
