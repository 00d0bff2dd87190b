package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.quanoren.auto.commons.util.NameGenerator.Alphabet;

public class NameGeneratorTest {

    @Test
    public void namesAreDrawnFromTheAlphabet() {
        String name = NameGenerator.getUniqueNameOfLength(40, Alphabet.NUMERIC);

        assertEquals(40, name.length());
        assertTrue(name, name.matches("[0-9]+"));
        assertTrue(NameGenerator.getRandomExtension().startsWith("."));
    }
}
