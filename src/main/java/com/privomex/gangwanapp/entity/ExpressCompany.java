/*
 * Pairs a public int id with a public company_name string and has no accessors.
 */
package com.privomex.gangwanapp.entity;

public class ExpressCompany {
	public int id;
	public String company_name;
}
