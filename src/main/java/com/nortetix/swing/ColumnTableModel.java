/*
 * Swing table model whose columns are ColumnTableColumn objects kept in insertion order. The
 * column index a JTable asks about selects a column object. That object supplies the name, value
 * class, editability, cell values and cell writes. Subclasses supply only the row count. install
 * puts the model into a JTable and replaces the table's columns with the ones each column object
 * creates, numbered by position.
 */
package com.nortetix.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

// -----------------------------------------------------------------------------------------------
/**
 * The abstract class takes a set of ColumnTableColumns, which represent the properties (or other) the column is composed of
 */
public abstract class ColumnTableModel extends AbstractTableModel {
  // -------------------------------------------------------------------------------------------
  private final List<ColumnTableColumn<?>> columns = new ArrayList<ColumnTableColumn<?>>();

  // -------------------------------------------------------------------------------------------
  protected ColumnTableModel(ColumnTableColumn<? extends Object>... columns) {
    // Constructor arguments are appended in order, so the first one becomes column 0.
    for (ColumnTableColumn eachColumn : columns) {
      addColumn(eachColumn);
    }
  }

  // -------------------------------------------------------------------------------------------
  public void addColumn(ColumnTableColumn<?> column) {
    // No table event is fired here, unlike setValueAt.
    columns.add(column);
  }

  // -------------------------------------------------------------------------------------------
  public abstract int getRowCount();

  // -------------------------------------------------------------------------------------------
  public int getColumnCount() {
    return columns.size();
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public Object getValueAt(int rowIndex,int columnIndex) {
    // Passes the model itself, so a column can reach the row data a subclass keeps; an index past
    // the column count throws IndexOutOfBoundsException from the list.
    return columns.get(columnIndex).getValue(this,rowIndex,columnIndex);
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public String getColumnName(int column) {
    return columns.get(column).getLabel();
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return columns.get(columnIndex).getValueClass();
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public boolean isCellEditable(int rowIndex,int columnIndex) {
    return columns.get(columnIndex).isEditable(rowIndex,columnIndex);
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
    // The raw type lets the Object value from the JTable be passed on without a cast.
    ColumnTableColumn column = columns.get(columnIndex);
    column.setValue(this,aValue,rowIndex,columnIndex);
    // The whole row is reported as updated, because a write to one column may change values that
    // other columns of that row read.
    fireTableRowsUpdated(rowIndex,rowIndex);
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Install this ColumnTableModel into a JTable
   */
  public void install(JTable target) {
    target.setModel(this);
    TableModel m = target.getModel();
    if (m != null) {
      // With automatic column creation on, setModel has just built default columns; all of them
      // are removed so that only the columns created below remain.
      TableColumnModel cm = target.getColumnModel();
      while (cm.getColumnCount() > 0) {
        cm.removeColumn(cm.getColumn(0));
      }
    }

    // Each column gets its position as model index, which matches the index getValueAt and the
    // other lookups use.
    int i = 0;
    for (ColumnTableColumn<?> eachColumn : columns) {
      target.addColumn(eachColumn.createTableColumn(i++));
    }
  }
}
