/*
 * Aggregates a node's IPMI health: an availability flag and five sensor lists for temperature,
 * processors, fans, power supplies and voltage. The only constructor copies another status, so
 * each getter returns the new object's own lists rather than the source's.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class IPMINodeStatus {

	private boolean available;
	private TemperatureSensorList tempSensors;
	private ProcessorSensorList processorSensors;
	private FanSensorList fanSensors;
	private PowerSupplySensorList psSensors;
	private VoltageSensorList voltageSensors;

	/**
	 * The source must be non-null since its fields are read directly; each list is re-created
	 * through its copy constructor, so a null list in the source becomes one with count 0 whose
	 * getSensors returns null.
	 */
	public IPMINodeStatus(IPMINodeStatus ipmi) {
		available = ipmi.available;
		tempSensors = new TemperatureSensorList(ipmi.tempSensors);
		processorSensors = new ProcessorSensorList(ipmi.processorSensors);
		fanSensors = new FanSensorList(ipmi.fanSensors);
		psSensors = new PowerSupplySensorList(ipmi.psSensors);
		voltageSensors = new VoltageSensorList(ipmi.voltageSensors);
	}

	public boolean isAvailable() {
		return available;
	}

	public TemperatureSensorList getTemperatureSensors() {
		return tempSensors;
	}

	public ProcessorSensorList getProcessorSensors() {
		return processorSensors;
	}

	public FanSensorList getFanSensors() {
		return fanSensors;
	}

	public PowerSupplySensorList getPowerSupplySensors() {
		return psSensors;
	}

	public VoltageSensorList getVoltageSensors() {
		return voltageSensors;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
		toStringHelper.add("available", available);
		toStringHelper.add("tempSensors", tempSensors);
		toStringHelper.add("processorSensors", processorSensors);
		toStringHelper.add("fanSensors", fanSensors);
		toStringHelper.add("psSensors", psSensors);
		toStringHelper.add("voltageSensors", voltageSensors);
		return toStringHelper.toString();
	}
}
