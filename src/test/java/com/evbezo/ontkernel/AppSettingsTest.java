/*
 * Checks that AppSettings matches setting names without regard to case, ignores unknown names, and
 * keeps 45 when a later entry of the same name has a null value. Each setSettings call resets the
 * fields the new list leaves out, and a non-numeric value for an integer setting throws.
 */
package com.evbezo.ontkernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evbezo.model.Settings;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AppSettingsTest {
    @Test
    public void settingsAreMatchedIgnoringCaseAndResetOnEachCall() {
        AppSettings settings = new AppSettings();
        settings.setSettings(Arrays.asList(new Settings("dispatcherphone", "+41 44"), new Settings("WaitForAcceptReject", "45"),
                new Settings("IDEMLight", "TRUE"), new Settings("Unknown", "x"), new Settings("WaitForAcceptReject", null)));
        assertEquals("+41 44", settings.getDispatcherPhoneNumber());
        assertEquals(45, settings.getWaitForAcceptReject());
        assertTrue(settings.isIdemLight());
        // showIdemBtn is true here and again after the reset below, whatever IDEMLight holds.
        assertTrue(settings.showIdemBtn());

        settings.setSettings(Collections.singletonList(new Settings("IDEMLight", "no")));
        // Settings missing from the new list fall back: the phone becomes empty and the wait
        // equals SUBMIT_TYPE_ASSIGNVEHICLES.
        assertEquals("", settings.getDispatcherPhoneNumber());
        assertEquals(AppSettings.SUBMIT_TYPE_ASSIGNVEHICLES, settings.getWaitForAcceptReject());
        assertFalse(settings.isIdemLight());
        assertTrue(settings.showIdemBtn());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericIntegerSettingThrows() {
        // ShowTimesOnStop is read as an integer, so the word value throws NumberFormatException
        // out of setSettings.
        new AppSettings().setSettings(Collections.singletonList(new Settings("ShowTimesOnStop", "yes")));
    }
}
