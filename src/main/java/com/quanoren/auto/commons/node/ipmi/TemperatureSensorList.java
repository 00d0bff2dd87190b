/*
 * Holds copies of temperature sensors for a node, with the count kept by the base list.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Lists;

import java.util.List;

public class TemperatureSensorList extends SensorList<TemperatureSensor> {

	private List<TemperatureSensor> temp;

	/**
	 * A null source gives a null list and count 0; otherwise each sensor, Fahrenheit included, is
	 * copied.
	 */
	public TemperatureSensorList(TemperatureSensorList temps) {
		super(temps);
		temp = temps == null ? null : Lists
				.newArrayListWithExpectedSize(temps.temp.size());
		if (temp != null) {
			for (TemperatureSensor sensor : temps.temp) {
				temp.add(new TemperatureSensor(sensor));
			}
		}

	}

	@Override
	public List<TemperatureSensor> getSensors() {
		return temp;
	}

}
