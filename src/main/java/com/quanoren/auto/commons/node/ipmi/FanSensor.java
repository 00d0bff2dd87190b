/*
 * Holds one fan reading, the speed, plus lower critical and non-critical thresholds, under the
 * name kept by the base sensor. Speed is the only field that can change after construction; the
 * thresholds stay as given or copied.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class FanSensor extends Sensor {

	private Float lowerCritical;
	private Float lowerNonCritical;
	private Float speed;

	/**
	 * Copies name, speed and both lower thresholds.
	 */
	public FanSensor(FanSensor fan) {
		super(fan);
		lowerCritical = fan.lowerCritical;
		lowerNonCritical = fan.lowerNonCritical;
		speed = fan.speed;
	}

	public FanSensor(String name, Float speed, Float lowerNonCritical,
			Float lowerCritical) {
		super(name);
		this.speed = speed;
		this.lowerNonCritical = lowerNonCritical;
		this.lowerCritical = lowerCritical;
	}

	public Float getLowerCritical() {
		return lowerCritical;
	}

	public Float getLowerNonCritical() {
		return lowerNonCritical;
	}

	public Float getSpeed() {
		return speed;
	}

	public void setSpeed(Float speed) {
		this.speed = speed;
	}

	@Override
	public String getValue() {
		// Renders speed with Float.toString, so 1200.0f becomes "1200.0"; a missing speed gives
		// null rather than the text "null".
		return speed == null ? null : Float.toString(speed);
	}

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = super.toStringHelper();
		toStringHelper.add("lowerCritical", lowerCritical);
		toStringHelper.add("speed", speed);
		return toStringHelper.toString();

	}

}
