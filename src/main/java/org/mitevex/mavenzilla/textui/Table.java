/*
 * Fills a fixed grid of cells row by row while tracking each column's widest cell, then prints
 * every row with each cell padded to that width after its separator.
 */
package org.mitevex.mavenzilla.textui;

import org.mitevex.mavenzilla.util.StringUtils;

/**
 * Displays an ASCII table of data.
 */
public class Table {

	private int row;
	private String[][] table;
	private int[] widths;
	private final String[] grid;

	public Table(String[] grid, int numRows) {
		this.grid = grid;
		// Six separators give five columns.
		int numCols = grid.length - 1;
		this.table = new String[numRows][numCols];
		this.widths = new int[numCols];
		row = 0;
	}

	/**
	 * Calls beyond numRows, or cells beyond the column count, overflow the arrays; missing cells
	 * print as padding.
	 */
	public void add(String[] cells) {
		for (int i = 0; i < cells.length; i++) {
			String cell = cells[i];
			if (cell == null) cell = "";
			table[row][i] = cell;
			widths[i] = Math.max(widths[i], cell.length());
		}
		row++;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		for (int row = 0; row < table.length; row++) {
			for (int col = 0; col < table[row].length; col++) {
				sbuf.append(grid[col]);
				sbuf.append(StringUtils.fill(table[row][col], ' ', widths[col]));
			}
			sbuf.append('\n');
		}
		return sbuf.toString();
	}
}
