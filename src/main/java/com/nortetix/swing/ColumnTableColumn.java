package com.nortetix.swing;

import javax.swing.table.TableColumn;

// -----------------------------------------------------------------------------------------------
/**
 * A fairly simple column implementation. Presumably one property from some value for the entire column (factor that out?)
 *
 * @param <E> a column contains the same type of values for all rows
 */
public abstract class ColumnTableColumn<E> {
  // -------------------------------------------------------------------------------------------
  private final String label;
  /**
   * JTable receives this as the column class and uses it to choose the default renderer and
   * editor.
   */
  private final Class<E> valueClass;
  private final boolean editable;

  // -------------------------------------------------------------------------------------------
  public ColumnTableColumn(String label,Class<E> valueClass,boolean editable) {
    this.label = label;
    this.valueClass = valueClass;
    this.editable = editable;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Get the value of this table at a particular row and column.
   *
   * @return nullable
   */
  public abstract E getValue(ColumnTableModel tableModel,int rowIndex,int columnIndex);

  // -------------------------------------------------------------------------------------------
  /**
   * Editable columns must override this; for non-editable cells it does nothing.
   */
  public void setValue(ColumnTableModel tableModel,E value,int rowIndex,int columnIndex) {
    // The default throws only for editable cells. Any column that reports a cell editable must
    // override this, while writes to read-only cells are silently ignored.
    if (isEditable(rowIndex,columnIndex)) {
      throw new UnsupportedOperationException();
    }
  }

  // -------------------------------------------------------------------------------------------
  public String getLabel() {
    return label;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Used for editors, or other surrogate coders - should have a method that matches class
   */
  public Class<E> getValueClass() {
    return valueClass;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * @return true if this cell in the table is editable (default for the column). Subclasses can use the row and
   * column index values to determine editable status on a case-by-case basis. Column must be editable (true here) for
   * row/column editable check to ever reach custom code.
   */
  public boolean isEditable(int rowIndex,int columnIndex) {
    // The default ignores both indexes, so every cell in the column shares the one constructor
    // flag.
    return editable;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Methods that allows custom column configuration of size, renderer, editor, etc and other JTable stuff if desired.
   *
   * @return a completely configured column
   */
  public TableColumn createTableColumn(int modelIndex) {
    // 75 is the preferred width. The null renderer and editor make JTable fall back to its
    // defaults for the column class.
    return new TableColumn(modelIndex,75,null,null); // definitely should be customizable
  }
}
