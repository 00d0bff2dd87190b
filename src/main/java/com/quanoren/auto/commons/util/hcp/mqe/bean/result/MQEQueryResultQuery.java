/*
 * Holds a single public string, expression, with no behaviour.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.result;

public class MQEQueryResultQuery {

	public String expression;
}
