/*
 * Base for the typed sensor lists, keeping the sensor count and iterating over whatever list the
 * subclass returns from getSensors.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.base.Objects;

import java.util.Iterator;
import java.util.List;

public abstract class SensorList<E extends Sensor> implements Iterable<E> {

	private Integer count;

	public SensorList(SensorList<E> temps) {
		// Copying a null source yields count 0 instead of null.
		count = temps != null ? temps.count : 0;
	}

	public Integer getCount() {
		return count;
	}

	public abstract List<E> getSensors();

	@Override
	public Iterator<E> iterator() {
		return getSensors().iterator();
	}

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
		toStringHelper.add("count", count);
		// addValue prints the sensor list without a field label.
		toStringHelper.addValue(getSensors());
		return toStringHelper.toString();
	}
}
