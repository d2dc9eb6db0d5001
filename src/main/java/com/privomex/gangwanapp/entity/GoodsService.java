/*
 * Holds one service entry as a value string plus a sequence string. toString lists the sequence
 * first, and both fields stay null until their setters run.
 */
package com.privomex.gangwanapp.entity;

public class GoodsService {

	private String service_value; 
	private String sequence;
	public String getService_value() {
		return service_value;
	}
	public String getSequence() {
		return sequence;
	}
	public void setService_value(String service_value) {
		this.service_value = service_value;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	@Override
	public String toString() {
		return "GoodsService [sequence=" + sequence + ", service_value="
				+ service_value + "]";
	}
}
