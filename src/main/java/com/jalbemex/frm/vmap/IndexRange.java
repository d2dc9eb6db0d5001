/*
 * Public data holder for index bounds, an index array, counters and row and column counts, with no
 * logic.
 */
package com.jalbemex.frm.vmap;

public class IndexRange {
	public int startIndex;
	public int endIndex;

	public int[] indices;
	public int count = 0;
	public int[] counts = new int[3];
	public int rowCount;
	public int colCount;
}
