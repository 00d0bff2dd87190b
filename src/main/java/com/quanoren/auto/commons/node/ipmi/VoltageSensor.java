/*
 * Holds one voltage reading plus upper and lower thresholds at critical and non-critical levels;
 * only the reading can change after construction.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class VoltageSensor extends Sensor {

	private Float reading;
	private Float upperCritical;
	private Float upperNonCritical;
	private Float lowerCritical;
	private Float lowerNonCritical;

	/**
	 * Copies name, reading and all four thresholds.
	 */
	public VoltageSensor(VoltageSensor voltage) {
		super(voltage);
		reading = voltage.reading;
		upperCritical = voltage.upperCritical;
		upperNonCritical = voltage.upperNonCritical;
		lowerCritical = voltage.lowerCritical;
		lowerNonCritical = voltage.lowerNonCritical;
	}

	/**
	 * Argument order is upper critical, upper non-critical, lower critical, lower non-critical,
	 * which differs from the field declaration order, so positional calls must follow this
	 * signature.
	 */
	public VoltageSensor(String name, Float reading, Float upperCritical,
			Float upperNonCritical, Float lowerCritical, Float lowerNonCritical) {
		super(name);
		this.reading = reading;
		this.upperCritical = upperCritical;
		this.upperNonCritical = upperNonCritical;
		this.lowerCritical = lowerCritical;
		this.lowerNonCritical = lowerNonCritical;

	}

	public Float getReading() {
		return reading;
	}

	public void setReading(Float reading) {
		this.reading = reading;
	}

	public Float getUpperCritical() {
		return upperCritical;
	}

	public Float getUpperNonCritical() {
		return upperNonCritical;
	}

	public Float getLowerCritical() {
		return lowerCritical;
	}

	public Float getLowerNonCritical() {
		return lowerNonCritical;
	}

	@Override
	public String getValue() {
		// Renders the reading with Float.toString, so 12.1f gives "12.1"; a null reading gives
		// null.
		return reading == null ? null : Float.toString(reading);
	}

	@Override
	public String toString() {
		// Only name and reading appear in the output; thresholds are read through their getters.
		Objects.ToStringHelper toStringHelper = super.toStringHelper();
		toStringHelper.add("reading", reading);
		return toStringHelper.toString();
	}

}
