/*
 * Checks how an MQE object query is built and read back. MQEQueryStringBuilder assembles the
 * query, sort and count strings, and Gson writes the wrapped query as JSON. A sample answer is
 * parsed into the MQEQueryResponse beans. A second test covers how HCPObject derives annotation
 * URIs for a rest path versus a fcfs_data path.
 */
package com.quanoren.auto.commons.util.hcp.mqe;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.junit.Test;

import com.google.gson.Gson;
import com.quanoren.auto.commons.util.hcp.mqe.bean.query.MQEObjectQuery;
import com.quanoren.auto.commons.util.hcp.mqe.bean.result.MQEQueryResponse;
import com.quanoren.auto.commons.util.hcp.mqe.bean.result.MQEQueryResultSetEntry;
import com.quanoren.auto.commons.util.hcp.object.HCPObject;

public class MQEQueryStringBuilderTest {

	@Test
	public void queryIsWrittenAsJsonAndItsAnswerRead() {
		// requiredProperty becomes +(name:value), and sort joins the field and order with +.
		MQEObjectQuery query = new MQEObjectQuery(new MQEQueryStringBuilder().requiredProperty("namespace", "ns.tenant")
				.sort("changeTimeMilliseconds", "asc").count("10").build());

		assertEquals("{\"object\":{\"query\":\"+(namespace:ns.tenant)\",\"sort\":\"changeTimeMilliseconds+asc\",\"count\":\"10\"}}",
				new Gson().toJson(query));
		// An empty builder still writes an empty query string, while the unset sort and count are
		// left out.
		assertEquals("{\"object\":{\"query\":\"\"}}", new Gson().toJson(new MQEObjectQuery(new MQEQueryStringBuilder().build())));

		String answer = "{\"queryResult\":{\"query\":{\"expression\":\"+(namespace:ns.tenant)\"},"
				+ "\"resultSet\":[{\"version\":81,\"operation\":\"CREATED\",\"urlName\":\"https://ns.tenant.h/rest/a.txt\","
				+ "\"changeTimeMilliseconds\":\"1400000000000.00\"}],"
				+ "\"status\":{\"message\":\"\",\"results\":1,\"code\":\"COMPLETE\",\"totalResults\":1}}}";
		MQEQueryResponse response = new Gson().fromJson(answer, MQEQueryResponse.class);
		assertEquals("+(namespace:ns.tenant)", response.queryResult.query.expression);
		MQEQueryResultSetEntry entry = response.queryResult.resultSet.get(0);
		assertEquals(81, entry.version);
		assertEquals("CREATED", entry.operation);
		// urlName is read as a java.net.URI, so it is compared with a URI and not a string.
		assertEquals(URI.create("https://ns.tenant.h/rest/a.txt"), entry.urlName);
		assertEquals("COMPLETE", response.queryResult.status.code);
		assertEquals(1, response.queryResult.status.totalResults);
	}

	@Test
	public void annotationUrisOfRestAndFileSystemPaths() throws Exception {
		HCPObject rest = new HCPObject(URI.create("https://ns.h/rest/dir/a.txt"));
		// Rest objects reach their annotation through query parameters on the same path, with the
		// annotation name appended when one is given.
		assertEquals(URI.create("https://ns.h/rest/dir/a.txt?type=custom-metadata"), rest.getAnnotationURI());
		assertEquals(URI.create("https://ns.h/rest/dir/a.txt?type=custom-metadata&annotation=notes"), rest.getAnnotationURI("notes"));

		HCPObject fcfs = new HCPObject(URI.create("https://ns.h/fcfs_data/dir/a.txt"));
		// A file-system path swaps fcfs_data for fcfs_metadata and adds custom-metadata.xml as a
		// path segment instead.
		assertEquals(URI.create("https://ns.h/fcfs_metadata/dir/a.txt/custom-metadata.xml"), fcfs.getAnnotationURI());
	}
}
