/*
 * Holds one temperature reading in Celsius with upper non-critical and critical thresholds, and
 * keeps a Fahrenheit value derived from the Celsius one. Each path that sets Celsius recomputes
 * Fahrenheit so the two stay in step.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class TemperatureSensor extends Sensor {

	private Float tempC;
	private Float upperNonCritical;
	private Float upperCritical;
	private Float tempF;

	public TemperatureSensor(String name, Float tempC,
			Float upperNonCritical, Float upperCritical) {
		super(name);
		this.upperCritical = upperCritical;
		this.upperNonCritical = upperNonCritical;
		this.tempC = tempC;
		// Must run after tempC is assigned, since the conversion reads it.
		setTempF();
	}

	public TemperatureSensor(TemperatureSensor temp) {
		super(temp);
		this.tempC = temp.tempC;
		this.upperNonCritical = temp.upperNonCritical;
		this.upperCritical = temp.upperCritical;
		// Fahrenheit is copied rather than recomputed, so it matches the source exactly.
		this.tempF = temp.tempF;

	}

	public Float getTempC() {
		return tempC;
	}

	public void setTempC(float tempC) {
		this.tempC = tempC;
		setTempF();
	}

	public Float getUpperNonCritical() {
		return upperNonCritical;
	}

	public Float getUpperCritical() {
		return upperCritical;
	}

	public Float getTempF() {
		return tempF;
	}

	private void setTempF() {
		// For example 25C gives 9*25=225, then 225/5=45, then 45+32=77F.
		tempF = ((9 * tempC) / 5) + 32;
	}

	@Override
	public String getValue() {
		return tempC == null ? null : Float.toString(tempC);
	}

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = super.toStringHelper();
		toStringHelper.add("tempC", tempC);
		toStringHelper.add("upperNonCritical", upperNonCritical);
		toStringHelper.add("upperCritical", upperCritical);
		toStringHelper.add("tempF", tempF);
		return toStringHelper.toString();

	}

}
