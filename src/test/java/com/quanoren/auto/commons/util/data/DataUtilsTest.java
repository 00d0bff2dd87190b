package com.quanoren.auto.commons.util.data;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataUtilsTest {

    @Test
    public void hashOfKnownBytesIsTheirMd5() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataUtils.hash("abc".getBytes(StandardCharsets.US_ASCII)));
    }
}
