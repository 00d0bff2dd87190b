/*
 * Holds copies of processor sensors, with the count carried by the base list.
 */
package com.quanoren.auto.commons.node.ipmi;

import com.google.common.collect.Lists;

import java.util.List;

public class ProcessorSensorList extends SensorList<ProcessorSensor> {

	private List<ProcessorSensor> processor;

	/**
	 * A null source leaves the list null and count 0; otherwise every sensor is copied through its
	 * copy constructor.
	 */
	public ProcessorSensorList(ProcessorSensorList processorSensors) {
		super(processorSensors);
		processor = processorSensors == null ? null : Lists
				.newArrayListWithExpectedSize(processorSensors.processor.size());
		if (processor != null) {
			for (ProcessorSensor ps : processorSensors.processor) {
				processor.add(new ProcessorSensor(ps));
			}
		}

	}

	@Override
	public List<ProcessorSensor> getSensors() {
		return processor;
	}

}
