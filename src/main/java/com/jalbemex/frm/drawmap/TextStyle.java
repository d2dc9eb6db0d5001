/*
 * Holds the color and text size that MapDrawer applies to map labels through its map view's
 * MAPTEXT.
 */
package com.jalbemex.frm.drawmap;

public class TextStyle {

	private int textcolor = 0xff331004;
	/**
	 * Stays zero until setTextsize is called.
	 */
	private int textsize;

	public int getTextcolor() {
		return textcolor;
	}

	public int getTextsize() {
		return textsize;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	public void setTextsize(int textsize) {
		this.textsize = textsize;
	}

}
