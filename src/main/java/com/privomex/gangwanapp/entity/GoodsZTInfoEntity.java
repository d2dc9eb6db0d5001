/*
 * Adds a pickup address id and its address text to what it inherits from BaseEntity. Both are
 * plain strings and are null until set.
 */
package com.privomex.gangwanapp.entity;

/**
 * 商品自提点实体
 * @ClassName: GoodsZTInfoEntity 
 * 
 */
public class GoodsZTInfoEntity extends BaseEntity{

	/**自提地址id*/
	private String self_addr_id;
	
	/**自提地址信息*/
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
}
