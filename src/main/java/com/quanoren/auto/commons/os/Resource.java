/*
 * Declares one method that returns a resource's identifier string.
 */
package com.quanoren.auto.commons.os;

public interface Resource {
	
	String identifier();
}
