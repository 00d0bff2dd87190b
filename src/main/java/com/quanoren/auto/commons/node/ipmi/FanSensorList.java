package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Fan sensor list built only by copying another list; a null source gives a null list with count
 * 0.
 */
public class FanSensorList extends SensorList<FanSensor> {

	private List<FanSensor> fan;
	private boolean fanRedund;

	public FanSensorList(FanSensorList fanSensors) {
		super(fanSensors);
		// The source's inner list must be non-null when the source is, otherwise size() throws.
		fan = fanSensors == null ? null : Lists
				.newArrayListWithExpectedSize(fanSensors.fan.size());
		if (fan != null) {
			for (FanSensor sensor : fanSensors.fan) {
				fan.add(new FanSensor(sensor));
			}
		}
		fanRedund = fanSensors != null ? fanSensors.fanRedund : false;
	}

	/**
	 * The redundancy flag is copied with the list; a copy of a null source reports false.
	 */
	public boolean isFanRedundant() {
		return fanRedund;
	}

	public List<FanSensor> getSensors() {
		return fan;
	}

}
