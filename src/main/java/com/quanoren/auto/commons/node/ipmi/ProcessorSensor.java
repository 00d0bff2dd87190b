/*
 * Represents one processor as a named sensor with a settable state and free-text description.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public class ProcessorSensor extends Sensor {

	private String description;
	private ProcessorState state;

	public ProcessorSensor(String name, ProcessorState status,
			String description) {
		super(name);
		this.state = status;
		this.description = description;
	}

	/**
	 * Copies name, state and description from another processor sensor; the source must be
	 * non-null.
	 */
	public ProcessorSensor(ProcessorSensor p) {
		super(p);
		description = p.description;
		state = p.state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ProcessorState getState() {
		return state;
	}

	public void setState(ProcessorState state) {
		this.state = state;
	}

	@Override
	public String getValue() {
		// Gives the enum name, for example "ERROR", rather than the raw text the state was derived
		// from; a null state gives null.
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
