/*
 * Swing table model with one row per VOI object, showing its use flag, label, class and
 * statistics, or four blank rows when no vector is given. Headings and row data are built once in
 * the constructor from the same detector and texture choices, so the columns line up. Only the use
 * flag and the class can be edited, and each edit is pushed to the matching VOIObject as well as
 * to the cached row.
 */
package lorneVio;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class VOIObjTable extends AbstractTableModel {

	private String[] headings;
	private final Object[][] data;
	private VOIObjVector vObjVector = null;
	private final String detector;
	private boolean enableTexture = true; // True default

	/**
	 * x, y and z are voxel sizes. Dividing their product by 1000 turns cubic millimetres into the
	 * cc shown under Volume (cc) when the sizes are in millimetres, so 4×4×4 gives 0.064. A
	 * PERCIST detector is shown under the heading PEAK.
	 */
	public VOIObjTable(VOIObjVector aVObjVector, String theDetector, double x, double y, double z, boolean _enableTexture) {
		vObjVector = aVObjVector;
		detector = theDetector;
		enableTexture = _enableTexture;
		double cell_volume = (x * y * z) / 1000.0;
		if (vObjVector == null) {
			setEmptyTableColumnNames((detector.equalsIgnoreCase("PERCIST")) ? "PEAK" : detector);
			data = getEmptyTable();
		} else {
			setColumnNames((detector.equalsIgnoreCase("PERCIST")) ? "PEAK" : detector);
			data = getFullDataTable(cell_volume);
		}
	}

	/**
	 * When the detector heading is Max, its column is left out so Max is not listed twice.
	 * getFullDataTable makes the same test, which keeps the cells aligned with the headings.
	 */
	private void setColumnNames(String detector) {
		ArrayList<String> myColumns = new ArrayList<>();
		myColumns.add("Use");
		myColumns.add("Object");
		myColumns.add("Class");
		if (!detector.equalsIgnoreCase("Max")) {
			myColumns.add(detector);
		}
		myColumns.add("Max");
		myColumns.add("Mean");
		myColumns.add("SD");
		myColumns.add("Count");
		myColumns.add("Volume (cc)");
		myColumns.add("TLG");
		myColumns.add("Skew");
		myColumns.add("Kurtosis");
		myColumns.add("CV");
		if (enableTexture) {
			myColumns.add("ASM");
			myColumns.add("IDM");
			myColumns.add("Energy");
			myColumns.add("Entropy");
		}
		headings = myColumns.toArray(new String[0]);
	}

	/**
	 * Builds the same headings as setColumnNames, so the blank table has the layout of a full one.
	 */
	private void setEmptyTableColumnNames(String detector) {
		ArrayList<String> myColumns = new ArrayList<>();
		myColumns.add("Use");
		myColumns.add("Object");
		myColumns.add("Class");
		if (!detector.equalsIgnoreCase("Max")) {
			myColumns.add(detector);
		}
		myColumns.add("Max");
		myColumns.add("Mean");
		myColumns.add("SD");
		myColumns.add("Count");
		myColumns.add("Volume (cc)");
		myColumns.add("TLG");
		myColumns.add("Skew");
		myColumns.add("Kurtosis");
		myColumns.add("CV");
		if (enableTexture) {
			myColumns.add("ASM");
			myColumns.add("IDM");
			myColumns.add("Energy");
			myColumns.add("Entropy");
		}
		headings = myColumns.toArray(new String[0]);
	}

	/**
	 * Four rows of empty strings give a blank grid; since every cell is a String, getColumnClass
	 * reports String for every column.
	 */
	private Object[][] getEmptyTable() {
		Object[][] emptyData = new Object[4][headings.length];
		for (Object[] emptyRow : emptyData) {
			for (int col = 0; col < emptyData[0].length; col++) {
				emptyRow[col] = "";
			}
		}
		return emptyData;
	}

	/**
	 * Rows follow the vector's iteration order, and setValueAt looks objects up by row index, so
	 * the two orders must match. The label is the one-based row, so row 0 shows #0001. Volume is
	 * the voxel count times cell_volume: 100 voxels at 0.064 give 6.4.
	 */
	private Object[][] getFullDataTable(double cell_volume) {
		if (vObjVector != null) {
			Object[][] fulldata = new Object[vObjVector.size()][headings.length];
			int row = 0;
			for (VOIObject aVObj : vObjVector) {
				VOIObject voi = aVObj;
				int col = 0;
				fulldata[row][col++] = voi.getUseInAssembly();
				fulldata[row][col++] = String.format("#%04d", row + 1);
				fulldata[row][col++] = voi.getVOIClass();
				if (!detector.equalsIgnoreCase("Max")) {
					fulldata[row][col++] = voi.getDetectorValue();
				}
				fulldata[row][col++] = voi.getMax();
				fulldata[row][col++] = voi.getMean();
				fulldata[row][col++] = voi.getMeanSD();
				fulldata[row][col++] = voi.getCount();
				fulldata[row][col++] = voi.getCount() * cell_volume;
				fulldata[row][col++] = voi.getTLG();
				fulldata[row][col++] = voi.getSkew();
				fulldata[row][col++] = voi.getKurtosis();
				fulldata[row][col++] = voi.getCV();
				if (enableTexture) {
					fulldata[row][col++] = voi.getASM();
					fulldata[row][col++] = voi.getIDM();
					fulldata[row][col++] = voi.getEnergy();
					fulldata[row][col++] = voi.getEntropy();
				}
				row++;
			}
			return fulldata;
		} else {
			return null;
		}
	}

	@Override
	public String getColumnName(int col) {
		return headings[col];
	}

	@Override
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only Use (0) and Class (2) are editable; both come before the optional detector column,
		// so their indices never move.
		return (col == 0 || col == 2);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Edits are ignored on the blank table because there is no object to update. Otherwise
		// both the object and the cached cell are set before listeners are told.
		if (columnIndex == 0) {
			if (vObjVector != null) {
				Boolean newValue = (Boolean) aValue;
				VOIObject voi = vObjVector.get(rowIndex);
				voi.setUseInAssembly(newValue);
				data[rowIndex][columnIndex] = newValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		} else if (columnIndex == 2) {
			if (vObjVector != null) {
				String newValue = (String) aValue;
				VOIObject voi = vObjVector.get(rowIndex);
				voi.setVOIClass(newValue);
				data[rowIndex][columnIndex] = newValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public int getColumnCount() {
		return headings.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return data[rowIndex][columnIndex];
	}

}
