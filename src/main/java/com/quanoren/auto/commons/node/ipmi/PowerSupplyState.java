/*
 * Maps raw power supply status text to a severity level.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public enum PowerSupplyState {
	NONE, OK("Device Present", "Presence detected"), WARNING(
			"Predictive failure", "Power Supply AC lost"), ERROR(
			"Failure detected");

	/**
	 * Matches exact, case-sensitive text against each constant's set in declaration order; "Power
	 * Supply AC lost" gives WARNING, and null or unlisted text gives NONE.
	 */
	public static PowerSupplyState fromValue(String state) {
		for (PowerSupplyState data : values()) {
			if (data.getValues().contains(state)) {
				return data;
			}
		}
		return NONE;
	}

	private final Set<String> values;

	PowerSupplyState(String... values) {
		this.values = Collections.unmodifiableSet(Sets.newHashSet(values));
	}

	private Set<String> getValues() {
		return values;
	}
}
