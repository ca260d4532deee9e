package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UTimeZoneTest {

    @Test
    public void reportsTheDefaultZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        UTimeZone module = new UTimeZone();
        assertEquals("Asia/Shanghai", module.getId());
        assertEquals("CST", module.getDisplayName());
    }
}
