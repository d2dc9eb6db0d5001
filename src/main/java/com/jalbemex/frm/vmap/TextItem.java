/*
 * Mutable label record; toString turns the whole text array into a String and trims it, so unused
 * zero-filled slots, which are below space, are removed.
 */
package com.jalbemex.frm.vmap;

public class TextItem {
	public final static int ALIGN_LEFT = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_RIGHT = 2;
	public final static int ALIGN_JUSTIFY = 3;

	public int id, width, height, type;
	public int[] codes = null;
	public int mType = 0;
	public int length = 0;
	public char[] text = new char[32];
	public char[] buffer = new char[32];
	public int[] offsets = new int[3];

	@Override
	public String toString() {
		return String.valueOf(text).trim();
	}
}
