/*
 * Holds one result-set entry: a version number, an operation, a URI and a change time kept as a
 * string.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.result;

import java.net.URI;

public class MQEQueryResultSetEntry {

	public long version;
	public String operation;
	public URI urlName;
	public String changeTimeMilliseconds;
}
