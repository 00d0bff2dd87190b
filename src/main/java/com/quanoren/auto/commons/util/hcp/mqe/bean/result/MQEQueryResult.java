/*
 * Groups a query, a list of result-set entries and a status as public fields with no behaviour.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.result;

import java.util.List;

public class MQEQueryResult {

	public MQEQueryResultQuery query;
	public List<MQEQueryResultSetEntry> resultSet;
	public MQEQueryResultStatus status;
}
