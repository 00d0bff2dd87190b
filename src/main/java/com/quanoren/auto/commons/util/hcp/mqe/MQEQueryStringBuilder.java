package com.quanoren.auto.commons.util.hcp.mqe;

import com.google.common.collect.Maps;
import com.quanoren.auto.commons.util.hcp.mqe.bean.query.MQEQueryString;

import java.util.Map;

/**
 * Builds an MQEQueryString from required key/value terms plus optional sort and count; sort and
 * count stay null unless set.
 */
public class MQEQueryStringBuilder {

	private Map<String, String> requiredProperties = Maps.newHashMap();
	private String sort;
	private String count;

	/**
	 * Add a required property (key) to the query, along with the value
	 */
	public MQEQueryStringBuilder requiredProperty(String property, String value) {
		// A repeated property replaces the earlier value, so each key appears once in the query.
		requiredProperties.put(property, value);
		return this;
	}

	/**
	 * Set the sort property and order
	 */
	public MQEQueryStringBuilder sort(String property, String sortOrder) {
		this.sort = String.format("%s+%s", property, sortOrder);
		return this;
	}

	/**
	 * Set the response count value.
	 */
	public MQEQueryStringBuilder count(String count) {
		this.count = count;
		return this;
	}

	public MQEQueryString build() {
		String query = "";
		for (Map.Entry<String, String> req : requiredProperties.entrySet()) {
			// Each term becomes "+(key:value) ", in HashMap order. For example, {a=1, b=2} gives
			// "+(a:1) +(b:2)" once trimmed. With no properties the query is "".
			query += String.format("+(%s:%s) ", req.getKey(), req.getValue());
		}
		return new MQEQueryString(query.trim(), sort, count);
	}

}
