/*
 * Shows a vector of Diagram records as a three-column Swing table of name, solution and
 * description, reading each cell from the vector on demand.
 */
package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DiagramTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -9128129296796287081L;

    /**
     * Kept by reference, not copied, so the rows follow the vector's current contents; the
     * reference may be null.
     */
    private Vector<Diagram> digramVec;
	
    public DiagramTableModel(Vector<Diagram> diagramVec) {
	    this.digramVec = diagramVec;
    }

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		// A null vector gives an empty table rather than an error.
		if (this.digramVec == null )
			return 0;
		else
			return this.digramVec.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object tempObj;
		// Columns 0 to 2 map to name, solution and description; any other index gives an empty
		// string.
		switch (columnIndex) {
			case 0:
				tempObj = this.digramVec.get(rowIndex).getName();
			break;
			case 1:
				tempObj = this.digramVec.get(rowIndex).getSolution();
			break;
			case 2:
				tempObj = this.digramVec.get(rowIndex).getDescription();
			break;
			default:
				tempObj = "";
			break;
		}

		return tempObj;
	}

	@Override
	public String getColumnName(int column) {
		String columnName = "";
		
		// Headers are looked up by message key through MsgHandler, with the English label passed
		// alongside; unknown columns get an empty header.
		switch (column) {
			case 0:
				columnName = MsgHandler.getString("109","Name");
			break;
			case 1:
				columnName = MsgHandler.getString("110","Solution");
			break;
			case 2:
				columnName = MsgHandler.getString("111","Description");
			break;
			default:
				columnName = "";
			break;
		}
		
		return columnName;
	}
	
}
