/*
 * Mutable pairing of a text label with a GiftMessage; both fields are public.
 */
package com.cyvozo.gift.message.event;

import com.cyvozo.gift.common.GiftMessage;

public class LabeledValue {
    public String label;
    public GiftMessage value;

    public LabeledValue(String label, GiftMessage value) {
        this.label = label;
        this.value = value;
    }
}
