/*
 * Holds one MQEQueryString in the package-private field object, set only by the constructor.
 */
package com.quanoren.auto.commons.util.hcp.mqe.bean.query;

public class MQEObjectQuery {
	MQEQueryString object;
	
	public MQEObjectQuery(MQEQueryString query){
		this.object = query;
	}
}
