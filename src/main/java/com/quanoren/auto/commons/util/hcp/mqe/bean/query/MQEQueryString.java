/*
 * Carries a query expression, a sort and a count as three private strings that are set only by the
 * constructor and are never read back inside the class.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.query;

public class MQEQueryString {

	@SuppressWarnings("unused")
	private String query;
	@SuppressWarnings("unused")
	private String sort;
	@SuppressWarnings("unused")
	private String count;

	public MQEQueryString(String query, String sort, String count) {
		this.query = query;
		this.sort = sort;
		this.count = count;
	}
}
