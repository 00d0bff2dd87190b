package com.quanoren.auto.commons.util.hcp.mqe.bean.result;

/**
 * The response for an MQE query.
 */
public class MQEQueryResponse {

	/**
	 * Public field with no constructor; it stays null until something assigns it.
	 */
	public MQEQueryResult queryResult;
}
