/*
 * Reads single-quoted Python dict, list and boolean literals and writes double-quoted text, with
 * booleans written as the strings "True" and "False". Bean checks how fields map in both
 * directions.
 */
package com.quanoren.auto.commons.util.parsers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PythonParserTest {

    /**
     * Public fields let the parser fill and read the bean, and the primitive and boxed fields
     * cover both boolean forms.
     */
    public static class Bean {
        public boolean flag;
        public Boolean boxed;
        public String name;
    }

    private final PythonParser parser = new PythonParser();

    @Test
    public void readsAndWritesPythonLiterals() {
        Map<String, String> dict = parser.fromPythonDict("{'this': 'is', 'valid': 'python'}");
        assertEquals("is", dict.get("this"));
        assertEquals("python", dict.get("valid"));
        // A numeric dict value comes back as its string form.
        assertEquals("1", parser.fromPythonDict("{'n': 1}").get("n"));
        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("a", 1);
        ordered.put("b", true);
        // LinkedHashMap keeps insertion order, so the output can be compared exactly; true is
        // written as the quoted string "True".
        assertEquals("{\"a\":1,\"b\":\"True\"}", parser.toPythonDict(ordered));

        assertEquals(Arrays.asList("hello", "world"), parser.fromPythonList("['hello', 'world']"));
        assertEquals("[\"hello\",\"world\"]", parser.toPythonList(Arrays.asList("hello", "world")));
        assertEquals(Arrays.asList(1.5, 2.0), parser.fromPythonListNumeric("[1.5, 2]"));
        // Integers are cut toward zero: 2.9 gives 2 and -2.9 gives -2.
        assertEquals(Arrays.asList(2, -2), parser.fromPythonListInteger("[2.9, -2.9]"));

        assertEquals(true, parser.fromPython("True", Boolean.class));
        assertEquals(false, parser.fromPython("False", boolean.class));
        assertEquals("\"False\"", parser.toPython(false));

        Bean bean = parser.fromPython("{'flag': True, 'boxed': False, 'name': 'n'}", Bean.class);
        assertEquals(true, bean.flag);
        assertEquals(false, bean.boxed);
        assertEquals("n", bean.name);
        // A new Bean has flag false and null boxed and name fields, and only flag appears, so null
        // fields are left out.
        assertEquals("{\"flag\":\"False\"}", parser.toPython(new Bean()));
    }
}
