/*
 * Converts between Java values and Python-literal text by running Gson with custom Boolean
 * handling. The constructor builds one Gson instance that every method shares. The from methods
 * choose a target type with a TypeToken or a Class and pass the text to gson.fromJson. Every to
 * method goes through toPython and gson.toJson.
 */
package com.quanoren.auto.commons.util.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PythonParser {

    /**
     * Built once in the constructor and reused by every conversion; the Boolean adapters exist
     * only in this instance.
     */
    private final Gson gson;

    public PythonParser() {
        GsonBuilder builder = new GsonBuilder();
        // Gson looks up adapters per type, so the boxed and the primitive Boolean each need their
        // own entry; nullSafe() handles JSON null on read and null values on write around the
        // adapter.
        builder.registerTypeAdapter(Boolean.class, getPythonBoolTypeAdapter().nullSafe());
        builder.registerTypeAdapter(boolean.class, getPythonBoolTypeAdapter().nullSafe());
        gson = builder.create();
    }

    /**
     * Returns a new adapter on each call, so the two registrations above get separate but
     * identical instances.
     */
    private TypeAdapter<Boolean> getPythonBoolTypeAdapter() {
        return new TypeAdapter<Boolean>() {

            @Override
            public Boolean read(JsonReader reader) throws IOException {
                return reader.nextBoolean();
            }


            @Override
            public void write(JsonWriter writer, Boolean value)
                    throws IOException {
                // Gson will automatically insert double quotes around "True" and "False"
                // So if we send in "True" or "False", we will actually end up with the string
                // "\"True\"" or "\"False\""
                String pyBool = "False";
                // A null Boolean is written as null by nullSafe() and never reaches here.
                if (value) {
                    pyBool = "True";
                }
                writer.value(pyBool);
            }
        };
    }


    /**
     * Parses into a HashMap of strings, so key order is not kept; Gson returns null for empty
     * input.
     */
    public Map<String, String> fromPythonDict(String python) {
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        return gson.fromJson(python, type);
    }


    public String toPythonDict(Map<?, ?> map) {
        return toPython(map);
    }


    public List<String> fromPythonList(String python) {
        Type type = new TypeToken<LinkedList<String>>() {}.getType();
        return gson.fromJson(python, type);
    }


    public List<Double> fromPythonListNumeric(String python) {
        Type type = new TypeToken<LinkedList<Double>>() {}.getType();
        return gson.fromJson(python, type);
    }


    /**
     * Numbers are first parsed as doubles and then cut with intValue, which truncates toward zero,
     * so [2.9, -2.9] gives [2, -2]; values beyond the int range clamp to Integer.MAX_VALUE or
     * MIN_VALUE. A null parse result yields an empty list rather than null.
     */
    public List<Integer> fromPythonListInteger(String python) {
        List<Double> doubleList = fromPythonListNumeric(python);
        List<Integer> integerList = new ArrayList<>();

        if (doubleList != null) {
            for (Double doubleItem : doubleList) {
                integerList.add(doubleItem.intValue());
            }
        }
        return integerList;
    }


    public String toPythonList(List<?> list) {
        return toPython(list);
    }


    public String toPython(Object obj) {
        return gson.toJson(obj);
    }


    public <T> T fromPython(String python, Class<T> clazz) {
        return gson.fromJson(python, clazz);
    }


    private <T> Type getTypeToken(T thing) {
        return new TypeToken<T>() {}.getType();
    }

    /**
     * Sample bean for main: a is primitive and b is boxed, so both Boolean registrations are
     * exercised.
     */
    @SuppressWarnings("unused")
    private static class BeanTester {
        public boolean a = false;
        public Boolean b = false;
        public String c;


        @Override
        public String toString() {
            return "BeanTester [a=" + a + ", b=" + b + ", c=" + c + "]";
        }
    }


    /**
     * Prints round trips of a bean, a dict, a list and single booleans, to show the conversions by
     * hand.
     */
    public static void main(String... args) {
        PythonParser parser = new PythonParser();
        System.out.println(parser.fromPython("{'a':True, 'b':True, 'c':'String'}", BeanTester.class));

        Map<String, String> map = parser.fromPythonDict("{'this': 'is', 'valid': 'python'}");
        System.out.println("Java map:");
        for (String key : map.keySet()) {
            System.out.println(key + " " + map.get(key));
        }
        System.out.println("Python map: " + parser.toPythonDict(map));
        List<String> list = parser.fromPythonList("['hello', 'world']");
        System.out.println("Java list");
        for (String item : list) {
            System.out.println(item);
        }
        System.out.println("Java list: " + parser.toPythonList(list));

        System.out.println("Java true: " + parser.fromPython("True", Boolean.class));
        System.out.println("Python true: " + parser.toPython(true));
        System.out.println("Java false: " + parser.fromPython("False", Boolean.class));
        System.out.println("Python false: " + parser.toPython(false));
    }
}
