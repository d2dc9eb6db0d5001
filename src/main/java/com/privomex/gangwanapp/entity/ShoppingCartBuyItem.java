/*
 * Six public string fields, each starting with the same literal text, and no methods.
 */
package com.privomex.gangwanapp.entity;

public class ShoppingCartBuyItem {
	
	public String name = "name";
	
	public String name1 ="name";
	
	public String name2 ="name";

	public String name3 ="name";

	public String name4 ="name";
	
	public String name5 ="name";
	
}
