/*
 * Maps raw processor status text to a severity level, grouping several failure texts under ERROR.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public enum ProcessorState {
	NONE, OK("Device Present", "Presence detected"), WARNING(
			"Throttled", "Configuration Error"), ERROR(
			"IERR", "Thermal Trip", "FRB1/BIST failure",
			"FRB2/Hang in POST failure");

	/**
	 * Matching is exact; "Thermal Trip" gives ERROR, "Throttled" gives WARNING, and null or other
	 * text falls through to NONE, whose set is empty.
	 */
	public static ProcessorState fromValue(String state) {
		for (ProcessorState data : values()) {
			if (data.getValues().contains(state)) {
				return data;
			}
		}
		return NONE;
	}

	private final Set<String> values;

	ProcessorState(String... values) {
		this.values = Collections.unmodifiableSet(Sets.newHashSet(values));
	}

	private Set<String> getValues() {
		return values;
	}
}
