/*
 * Base for all IPMI sensors: keeps the name and supplies a toString helper that subclasses extend
 * with their own fields.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

public abstract class Sensor {

	private String name;

	public Sensor(String name) {
		this.name = name;
	}

	public Sensor(Sensor sensor) {
		name = sensor.getName();
	}

	public String getName() {
		return name;
	}

	protected Objects.ToStringHelper toStringHelper() {
		return Objects.toStringHelper(this).add("name", name);
	}

	public abstract String getValue();
}
