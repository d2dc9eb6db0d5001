/*
 * Pairs a pickup address ID with its address text. toString prints both fields in a bracketed form
 * for logs.
 */
package com.privomex.gangwanapp.entity;

public class SelfAddrEntity {

	/**
	 * Both values are strings and may be null; toString then prints the word null for them.
	 */
	private String self_addr_id;
	
	private String self_addr_info;
	
	

	public String getSelf_addr_id() {
		return self_addr_id;
	}

	public String getSelf_addr_info() {
		return self_addr_info;
	}

	public void setSelf_addr_id(String self_addr_id) {
		this.self_addr_id = self_addr_id;
	}

	public void setSelf_addr_info(String self_addr_info) {
		this.self_addr_info = self_addr_info;
	}

	@Override
	public String toString() {
		return "SelfAddrEntity [self_addr_id=" + self_addr_id + ", self_addr_info=" + self_addr_info + "]";
	}


	
	
	
	
	
	
	
}
