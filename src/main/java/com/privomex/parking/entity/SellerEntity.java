/*
 * A serializable bean holding a store's id, logo and nickname, readable through the public fields
 * or the getters.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

/**
 * The store ("seller") of a cart group.
 */
public class SellerEntity extends SerializableModel {

	public String id;
	public String store_logo;
	public String nick;

	public String getId() {
		return id;
	}

	public String getStore_logo() {
		return store_logo;
	}

	public String getNick() {
		return nick;
	}
}
