/*
 * Holds copies of voltage sensors, with the count kept by the base list.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Lists;

import java.util.List;

public class VoltageSensorList extends SensorList<VoltageSensor> {

	private List<VoltageSensor> voltage;

	/**
	 * A null source gives a null list and count 0; otherwise every reading and threshold is copied
	 * per sensor.
	 */
	public VoltageSensorList(VoltageSensorList voltageSensors) {
		super(voltageSensors);
		voltage = voltageSensors == null ? null : Lists
				.newArrayListWithExpectedSize(voltageSensors.voltage.size());
		if (voltage != null) {
			for (VoltageSensor sensor : voltageSensors.voltage) {
				voltage.add(new VoltageSensor(sensor));
			}
		}
	}

	@Override
	public List<VoltageSensor> getSensors() {
		return voltage;
	}

}
