/*
 * Checks that getTemperature turns Kelvin into Celsius text, e.g. 293.15 − 273.15 gives 20.0 °C,
 * that 400.15 prints as 127 °C without a decimal, and that 150 and null both give "-".
 */
package com.evbezo.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {
    @Test
    public void temperatureIsShownInCelsiusOnlyWithinRange() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("20.0 °C", FormatUtils.getTemperature(ctx, 293.15f));
        assertEquals("127 °C", FormatUtils.getTemperature(ctx, 400.15f));
        assertEquals("-", FormatUtils.getTemperature(ctx, 150f));
        assertEquals("-", FormatUtils.getTemperature(ctx, (Float) null));
    }
}
