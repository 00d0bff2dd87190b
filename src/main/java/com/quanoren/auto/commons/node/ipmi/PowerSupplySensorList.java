/*
 * Holds copies of power supply sensors along with a redundancy flag that can also be set after
 * copying.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Lists;

import java.util.List;

public class PowerSupplySensorList extends SensorList<PowerSupplySensor> {

	private List<PowerSupplySensor> powerSupply;
	private boolean powerRedund;

	/**
	 * A null source gives a null sensor list, count 0 and redundancy false; otherwise each sensor
	 * is copied into a list pre-sized to the source's size.
	 */
	public PowerSupplySensorList(PowerSupplySensorList psSensors) {
		super(psSensors);
		powerSupply = psSensors == null ? null : Lists
				.newArrayListWithExpectedSize(psSensors.powerSupply.size());
		if (powerSupply != null) {
			for (PowerSupplySensor ps : psSensors.powerSupply) {
				powerSupply.add(new PowerSupplySensor(ps));
			}
		}
		powerRedund = psSensors != null ? psSensors.powerRedund : false;
	}

	public List<PowerSupplySensor> getSensors() {
		return powerSupply;
	}

	public boolean isRedundant() {
		return powerRedund;
	}

	public void setRedundant(boolean redundant) {
		powerRedund = redundant;
	}
}
