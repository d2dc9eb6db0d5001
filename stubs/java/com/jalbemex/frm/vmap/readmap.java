// Stand-in for the native map-file reader library (readmap): reads the plain-text floor map format described below.
package com.jalbemex.frm.vmap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Plain floor map file (UTF-8 text). VMapData.load reads it front to back in this order:
 *
 * <pre>
 * angle                      map rotation in degrees (int), 0 for none
 * minX minY maxX maxY        floor envelope in map units (ints; the units of fixes, POIs and routes)
 * pointCount
 * x y                        pointCount lines: vertex coordinates in 1/1000 map units (ints)
 * featureCount
 * no n i1 i2 ... in kind status name
 *                            featureCount lines, one polygon each:
 *                            no     feature number (VMapData drawOrder; a POI's poiNo names its feature)
 *                            n      number of vertex indices that follow
 *                            i1..in 0-based indices into the point list; the ring is closed, so in == i1
 *                            kind   shape kind, key of MapView.STYLES (1 public area, 2 shop, 3 facility,
 *                                   5 parking space, 99 ground: the floor outline); kinds without a style
 *                                   are not filled; 11 drops the last 3 characters of the name, 13 is the
 *                                   baggage icon, 15 and 20 or more keep the label on the anchor; named
 *                                   kinds 5 to 7 under 20 px both ways are not drawn
 *                            status feature status (int)
 *                            name   the rest of the line, trimmed; may be empty or contain spaces
 * </pre>
 *
 * Numbers are separated by any whitespace, including line breaks; a name always runs to the end of
 * its line. Blank lines and lines starting with '#' are skipped.
 */
public class readmap {

	private BufferedReader reader;
	private String line = "";
	private int pos;
	private int angle;
	private int[] envelope = new int[4];

	public readmap() {
	}

	public void init(String file, String packageName) {
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			angle = nextInt();
			for (int i = 0; i < 4; i++) {
				envelope[i] = nextInt();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read map file " + file, e);
		}
	}

	public int getMapAngle() {
		return angle;
	}

	/**
	 * @param which 1 minX, 2 minY, 3 maxX, 4 maxY
	 */
	public int readEnve(int which) {
		return envelope[which - 1];
	}

	/**
	 * Next number of the file; fieldCode (1..9) names the field VMapData expects there.
	 */
	public int readmap2Int(int fieldCode) {
		try {
			return nextInt();
		} catch (IOException e) {
			throw new IllegalStateException("map file ends before field " + fieldCode, e);
		}
	}

	/**
	 * Rest of the current line, trimmed; never null.
	 */
	public String readmap2Char() {
		String name = line.substring(pos).trim();
		pos = line.length();
		return name;
	}

	public void closemap() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
		}
		reader = null;
	}

	private int nextInt() throws IOException {
		while (true) {
			while (pos < line.length() && Character.isWhitespace(line.charAt(pos))) {
				pos++;
			}
			if (pos < line.length()) {
				int start = pos;
				while (pos < line.length() && !Character.isWhitespace(line.charAt(pos))) {
					pos++;
				}
				return Integer.parseInt(line.substring(start, pos));
			}
			line = reader.readLine();
			pos = 0;
			if (line == null) {
				line = "";
				throw new IOException("unexpected end of map file");
			}
			if (line.trim().startsWith("#")) {
				line = "";
			}
		}
	}
}
