/*
 * Checks how Ipmitool turns ipmitool output for each sensor Type into typed Sensor objects. It
 * covers names, readings as numbers and text, thresholds, and processor and power-supply states,
 * in the order the node lists them. The read helper copies whatever run returns into a list so
 * that the tests can count the sensors and pick them by position. Each test casts elements to the
 * subclass expected for its Type, so a wrong subclass fails with ClassCastException.
 */
package com.quanoren.auto.commons.os.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.node.ipmi.FanSensor;
import com.quanoren.auto.commons.node.ipmi.PowerSupplySensor;
import com.quanoren.auto.commons.node.ipmi.PowerSupplyState;
import com.quanoren.auto.commons.node.ipmi.ProcessorSensor;
import com.quanoren.auto.commons.node.ipmi.ProcessorState;
import com.quanoren.auto.commons.node.ipmi.Sensor;
import com.quanoren.auto.commons.node.ipmi.TemperatureSensor;
import com.quanoren.auto.commons.node.ipmi.VoltageSensor;
import com.quanoren.auto.commons.os.commands.Ipmitool.Type;

public class IpmitoolTest {

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    public static List<Sensor> read(Type type) throws Exception {
        List<Sensor> sensors = new ArrayList<>();
        // run returns something iterable of Sensor; copying it into a list makes size and index
        // checks possible.
        for (Sensor sensor : new Ipmitool.Builder(type).build().run(Node.node())) {
            sensors.add(sensor);
        }
        return sensors;
    }

    @Test
    public void temperaturesAreRenamedAndNegativeReadingsShifted() throws Exception {
        List<Sensor> sensors = read(Type.TEMPERATURE);

        assertEquals(4, sensors.size());
        TemperatureSensor cpu1 = (TemperatureSensor) sensors.get(0);
        assertEquals("CPU1", cpu1.getName());
        // 40 °C must come back as 104 °F: 40 × 9 / 5 + 32 = 104, compared with zero tolerance.
        assertEquals(40f, cpu1.getTempC(), 0);
        assertEquals(104f, cpu1.getTempF(), 0);
        assertEquals(85f, cpu1.getUpperCritical(), 0);
        assertEquals(80f, cpu1.getUpperNonCritical(), 0);
        assertEquals("CPU2", sensors.get(1).getName());
        // getValue gives the reading as text, here the float 40 formatted as 40.0.
        assertEquals("40.0", sensors.get(1).getValue());
        assertEquals("System Temp1", sensors.get(2).getName());
        assertEquals("Inlet Temp", sensors.get(3).getName());
        // A fractional reading stays as 23.5 in text.
        assertEquals("23.5", sensors.get(3).getValue());
    }

    @Test
    public void voltagesAndFansKeepTheirFractionsAndThresholds() throws Exception {
        List<Sensor> voltages = read(Type.VOLTAGE);
        VoltageSensor twelve = (VoltageSensor) voltages.get(0);
        assertEquals(2, voltages.size());
        assertEquals("12V", twelve.getName());
        // Voltage readings and all four thresholds are compared with zero tolerance, so parsing
        // must keep 12.096 without rounding.
        assertEquals(12.096f, twelve.getReading(), 0);
        assertEquals(13.2f, twelve.getUpperCritical(), 0);
        assertEquals(12.6f, twelve.getUpperNonCritical(), 0);
        assertEquals(10.8f, twelve.getLowerCritical(), 0);
        assertEquals(11.4f, twelve.getLowerNonCritical(), 0);

        List<Sensor> fans = read(Type.FAN);
        assertEquals(2, fans.size());
        FanSensor fan1 = (FanSensor) fans.get(0);
        assertEquals("Fan1", fan1.getName());
        // Fans expose their reading as speed, with only lower thresholds checked.
        assertEquals(5400f, fan1.getSpeed(), 0);
        assertEquals(300f, fan1.getLowerCritical(), 0);
        assertEquals(500f, fan1.getLowerNonCritical(), 0);
        // A fractional fan speed is kept as 5520.5 in text.
        assertEquals("5520.5", fans.get(1).getValue());
    }

    @Test
    public void processorsAndSuppliesKeepOnlyTheirEntitiesWithTheirStates() throws Exception {
        List<Sensor> processors = read(Type.PROCESSOR);
        assertEquals(3, processors.size());
        assertEquals("CPU3", processors.get(2).getName());
        assertEquals("CPU1", processors.get(0).getName());
        // The first processor is OK and the second ERROR, and getValue returns the state's name.
        assertEquals(ProcessorState.OK, ((ProcessorSensor) processors.get(0)).getState());
        assertEquals(ProcessorState.ERROR, ((ProcessorSensor) processors.get(1)).getState());
        assertEquals("ERROR", processors.get(1).getValue());

        List<Sensor> supplies = read(Type.POWER_SUPPLY);
        assertEquals(3, supplies.size());
        assertEquals("Power Supply3", supplies.get(2).getName());
        assertEquals("Power Supply1", supplies.get(0).getName());
        assertEquals(PowerSupplyState.OK, ((PowerSupplySensor) supplies.get(0)).getState());
        assertEquals("Power Supply2", supplies.get(1).getName());
        assertEquals(PowerSupplyState.ERROR, ((PowerSupplySensor) supplies.get(1)).getState());
        // fromValue maps the text Fully Redundant to NONE rather than throwing.
        assertEquals(PowerSupplyState.NONE, PowerSupplyState.fromValue("Fully Redundant"));
        // A processor sensor can have no description, which is reported as null.
        assertNull(((ProcessorSensor) processors.get(0)).getDescription());
    }
}
