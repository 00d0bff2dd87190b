/*
 * Builds an IPMINodeStatus from JSON shaped like the node's holders, filled with the sensor
 * readings that IpmitoolTest.read returns for each type. It then checks that the copy constructor
 * duplicates every holder and sensor. After copying, the original's sensors are changed, so any
 * object shared with the copy would show there. A status built from empty JSON covers copying
 * holders that were never filled.
 */
package com.quanoren.auto.commons.node.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.os.commands.Ipmitool.Type;
import com.quanoren.auto.commons.os.commands.IpmitoolTest;

public class IPMINodeStatusTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    private static JsonObject list(Gson gson, String field, Type type) throws Exception {
        // Each holder is a sensor array under the given field name, plus a count taken from a
        // second read of the same type.
        JsonObject list = new JsonObject();
        list.add(field, gson.toJsonTree(IpmitoolTest.read(type)));
        list.addProperty("count", IpmitoolTest.read(type).size());
        return list;
    }

    /**
     * A node's readings as its holders are filled (from JSON), with the sensors read from the
     * node, then deep-copied.
     */
    @Test
    public void aDeepCopyKeepsEveryReadingThresholdAndFlag() throws Exception {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("available", true);
        json.add("tempSensors", list(gson, "temp", Type.TEMPERATURE));
        json.add("voltageSensors", list(gson, "voltage", Type.VOLTAGE));
        JsonObject fans = list(gson, "fan", Type.FAN);
        // The redundancy flags sit beside the list in the fan and power holders, under names
        // specific to each holder.
        fans.addProperty("fanRedund", true);
        json.add("fanSensors", fans);
        json.add("processorSensors", list(gson, "processor", Type.PROCESSOR));
        JsonObject supplies = list(gson, "powerSupply", Type.POWER_SUPPLY);
        supplies.addProperty("powerRedund", true);
        json.add("psSensors", supplies);
        IPMINodeStatus status = gson.fromJson(json, IPMINodeStatus.class);

        IPMINodeStatus copy = new IPMINodeStatus(status);
        // Changes made to the original after copying must not reach the copy.
        status.getFanSensors().getSensors().get(0).setSpeed(1f);
        status.getVoltageSensors().getSensors().get(0).setReading(1f);

        assertTrue(copy.isAvailable());
        assertEquals(Integer.valueOf(4), copy.getTemperatureSensors().getCount());
        // Expected values are the ones IpmitoolTest.read gives for each sensor, and the delta of 0
        // demands exact floats.
        assertEquals(40f, copy.getTemperatureSensors().getSensors().get(1).getTempC(), 0);
        FanSensor fan = copy.getFanSensors().getSensors().get(0);
        assertEquals(5400f, fan.getSpeed(), 0);
        assertEquals(300f, fan.getLowerCritical(), 0);
        assertEquals(500f, fan.getLowerNonCritical(), 0);
        assertTrue(copy.getFanSensors().isFanRedundant());
        VoltageSensor voltage = copy.getVoltageSensors().getSensors().get(0);
        assertEquals(12.096f, voltage.getReading(), 0);
        assertEquals(13.2f, voltage.getUpperCritical(), 0);
        assertEquals(12.6f, voltage.getUpperNonCritical(), 0);
        assertEquals(10.8f, voltage.getLowerCritical(), 0);
        assertEquals(11.4f, voltage.getLowerNonCritical(), 0);
        assertEquals(ProcessorState.ERROR, copy.getProcessorSensors().getSensors().get(1).getState());
        assertTrue(copy.getPowerSupplySensors().isRedundant());
        assertEquals(PowerSupplyState.ERROR, copy.getPowerSupplySensors().getSensors().get(1).getState());
        // A distinct sensor object proves the lists were copied item by item and not shared.
        assertNotSame(status.getFanSensors().getSensors().get(0), fan);

        // Copying a status whose JSON had no holders still gives a fan holder with count 0 and a
        // null sensor list.
        IPMINodeStatus empty = new IPMINodeStatus(gson.fromJson("{}", IPMINodeStatus.class));
        assertEquals(Integer.valueOf(0), empty.getFanSensors().getCount());
        assertNull(empty.getFanSensors().getSensors());
    }
}
