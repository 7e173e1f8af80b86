package com.torterio.cpux.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The arithmetic that the RAM, storage and sensor screens show. */
public class DateFormatterTest {

    @Test
    public void percentagesOfATotal() {
        assertEquals(75, DateFormatter.percentage(3, 4));
        // The whole percentage drops the fraction, the other keeps it.
        assertEquals(66, DateFormatter.percentage(2, 3));
        assertEquals(66.667, DateFormatter.calculatePercentage(2, 3), 0.001);
    }

    @Test
    public void humidityAndDewPointFromTemperatureAndRelativeHumidity() {
        // 20 °C at 50 %, worked by hand from the Magnus formula.
        assertEquals(8.62, DateFormatter.absoluteHumidity(20f, 50f), 0.01);
        assertEquals(9.26, DateFormatter.dewPoint(20f, 50f), 0.01);
        // Saturated air is at its dew point.
        assertEquals(15.0, DateFormatter.dewPoint(15f, 100f), 1e-9);
        assertEquals(0.0, DateFormatter.absoluteHumidity(25f, 0f), 1e-9);
    }
}
