/*
 * Represents one power supply as a named sensor with a state and a free-text description, both
 * settable after construction.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class PowerSupplySensor extends Sensor {

	private String description;
	private PowerSupplyState state;

	public PowerSupplySensor(String name, PowerSupplyState status,
			String description) {
		super(name);
		this.state = status;
		this.description = description;
	}

	/**
	 * Copies name, state and description; the source must be non-null since its fields are read
	 * directly.
	 */
	public PowerSupplySensor(PowerSupplySensor ps) {
		super(ps);
		description = ps.description;
		state = ps.state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PowerSupplyState getState() {
		return state;
	}

	public void setState(PowerSupplyState state) {
		this.state = state;
	}

	@Override
	public String getValue() {
		// Reports the enum constant name, such as "WARNING", not the raw status text that was
		// matched to it; a null state yields null.
		return state == null ? null : state.toString();
	}

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = super.toStringHelper();
		toStringHelper.add("description", description);
		toStringHelper.add("state", state);
		return toStringHelper.toString();
	}

}
