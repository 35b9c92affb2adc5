package com.quavatro.cyvozo.business.audio.lock.ui;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The room lock password field: digits are collected one by one up to six, the password is
 * handed out only when complete, and the delete key takes the last digit back.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordWrapperEditTextTest {

    @Test
    public void sixDigitsMakeThePassword() {
        PasswordWrapperEditText field = new PasswordWrapperEditText(RuntimeEnvironment.getApplication());
        List<String> changes = new ArrayList<>();
        field.setListener((complete, password) -> changes.add(complete + ":" + password));

        for (String key : new String[]{"1", "2", "a", "3", "4", "5"}) {
            field.setText(key);
        }
        assertEquals("", field.getPassword());
        assertEquals("", field.getText().toString());

        field.setText("6");
        assertEquals("123456", field.getPassword());
        assertEquals("true:123456", changes.get(changes.size() - 1));

        // A seventh digit does not fit.
        field.setText("7");
        assertEquals("123456", field.getPassword());

        field.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", field.getPassword());
        assertEquals("false:", changes.get(changes.size() - 1));

        field.setText("9");
        assertEquals("123459", field.getPassword());
    }

    @Test
    public void digitsCommittedAtOnceStopAtSix() {
        PasswordWrapperEditText field = new PasswordWrapperEditText(RuntimeEnvironment.getApplication());
        field.setText("12");
        field.setText("34567");
        assertEquals("123456", field.getPassword());
    }
}
