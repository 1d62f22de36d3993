/*
 * Table column whose cells show one bean property of the elements of a list; the row index selects
 * the element. Reads and writes go through BeanUtils by property name. After the first failed read
 * the column stops reading and returns null for every cell, so only that first failure throws.
 */
package com.nortetix.swing;

import com.nortetix.beans.BeanUtils;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

// -----------------------------------------------------------------------------------------------
public class ColumnTablePropertyColumn<E> extends ColumnTableColumn<E> {
  private final List list;
  private final String propertyName;

  /**
   * Set by the first read that throws and never cleared; from then on getValue returns null
   * without touching the list.
   */
  private boolean readsAreBroken;

  // -------------------------------------------------------------------------------------------
  public ColumnTablePropertyColumn(String label,Class<E> valueClass,boolean editable,List list,String propertyName) {
    super(label,valueClass,editable);
    this.list = list;
    this.propertyName = propertyName;
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public E getValue(ColumnTableModel tableModel,int rowIndex,int columnIndex) {
    if (readsAreBroken) {
      return null;
    }
    try {
      // The cast is unchecked; the value's type is not compared with valueClass here.
      return (E) BeanUtils.readValue(list.get(rowIndex),propertyName);
    }
    catch (Exception e) {
      readsAreBroken = true;
      throw new RuntimeException(e);
    }
  }

  // -------------------------------------------------------------------------------------------
  @Override
  public void setValue(ColumnTableModel tableModel,E value,int rowIndex,int columnIndex) {
    // Writes are attempted whenever the model calls this, with no isEditable check; each
    // reflection failure is rethrown unchecked.
    try {
      BeanUtils.writeValue(list.get(rowIndex),propertyName,value);
    } catch (IntrospectionException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }
}
