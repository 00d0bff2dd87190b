/*
 * Holds a status message and code plus two counts, results and totalResults, as public fields.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.result;

public class MQEQueryResultStatus {

	public String message;
	public int results;
	public String code;
	public int totalResults;
}
