/*
 * Loads properties for a node from a fixed path through the base class and exposes them through
 * enum keys, with shortcuts for the back-end and front-end addresses.
 */
package com.quanoren.auto.commons.os;

import com.quanoren.auto.commons.util.AbstractProperties;

import java.io.IOException;

public class AosNetworkConfig extends AbstractProperties {
	
	private static final String PATH = "/etc/aos-network.cfg";

	public static enum Property {
		AW_NODE_NUMBER,
		HOSTNAME,
		ARC_NODE_NUMBER,
		SWAPPED, BACKENDMASK, BACKENDMTU, GATEWAY, FRONTENDMASK, FRONTENDMTU, BACKENDIP,
		FRONTENDIP
	}

	public AosNetworkConfig(final String nodeIP) throws IOException {
		super(nodeIP, PATH);
	}

	public String getBackEndIP() {
		return getProperty(Property.BACKENDIP);
	}

	public String getFrontEndIP() {
		return getProperty(Property.FRONTENDIP);
	}

	/**
	 * The lookup key is the constant's exact name, so an entry such as BACKENDIP must be spelled
	 * and cased the same way in the source.
	 */
	public String getProperty(final Property property) {
		return super.getProperty(property.name());
	}
}
