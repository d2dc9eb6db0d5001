/*
 * Adds a special-event name and ID, both public strings, to what BaseTwoEntity provides.
 */
package com.privomex.gangwanapp.entity;

public class SpecialEntity extends BaseTwoEntity{
	
	public String specialname; //专场名称
	public String sc_id;  //  专场id
	

}
