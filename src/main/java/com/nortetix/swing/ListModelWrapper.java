/*
 * Wraps a java.util.List so that it can serve at once as a List, a Swing ListModel, a
 * ComboBoxModel and a one-column TableModel. Changes made through the wrapper are reported to both
 * list and table listeners. Most mutators first call checkMutable, which refuses changes while the
 * immutable flag is set and raises modCount. They then change the wrapped list and fire events
 * through fireListEvent, which turns each list event into a TableModelEvent for table listeners.
 * Nested enableListEvents(false) calls suspend firing, and the last matching enable sends one
 * CONTENTS_CHANGED covering the whole list. Iterators compare modCount to detect changes made
 * around them. Changes made directly on the wrapped list or a subList fire nothing.
 */
package com.nortetix.swing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

// -----------------------------------------------------------------------------------------------
/**
 * A List that implements the ListModel methods and fires the appropriate events
 */
public class ListModelWrapper<E> implements List<E>, ListModel, ComboBoxModel, TableModel, Serializable {
  // -------------------------------------------------------------------------------------------
  private static final long serialVersionUID = 1L;
  /**
   * The backing list. setWrappedList may replace it, and every read method delegates to it
   * directly.
   */
  private List<E> data;

  /**
   * Holds ListDataListeners and TableModelListeners together, keyed by class. It is transient, so
   * readObject creates a fresh, empty one.
   */
  private transient EventListenerList listListeners = new EventListenerList();
  /**
   * ComboBoxModel selection, stored as given; it need not be an element of the list.
   */
  private E selectedItem;
  private boolean immutable;
  /**
   * Raised by checkMutable on each checked change. Iterators compare it with the value they last
   * saw to detect outside changes. It is transient, so it restarts at 0 after deserialization.
   */
  protected transient int modCount = 0;

  // -------------------------------------------------------------------------------------------
  public ListModelWrapper(List<E> data) {
    // The list is used as given, so later direct changes to it are visible here but fire no
    // events.
    this.data = data;
  }

  // -------------------------------------------------------------------------------------------
  public List<E> getWrappedList() {
    return data;
  }

  // -------------------------------------------------------------------------------------------
  public void setWrappedList(List<E> newValue) { // SOMDAY: should be a remove all, add all
    if (isImmutable()) {
      throw new UnsupportedOperationException("ListModelWrapper is immutable");
    }
    // The rows both lists have report a change, and the rest an addition or a removal: swapping 3
    // items for 5 reports 0..2 changed and 3..4 added. With an empty list, no change is reported.
    int oldSize = data.size();
    data = newValue;
    int sharedSize = Math.min(oldSize, data.size());
    if (sharedSize > 0) {
      fireListEvent(ListDataEvent.CONTENTS_CHANGED, 0, sharedSize - 1);
    }
    if (data.size() > oldSize) {
      fireListEvent(ListDataEvent.INTERVAL_ADDED, oldSize, data.size() - 1);
    } else if (data.size() < oldSize) {
      fireListEvent(ListDataEvent.INTERVAL_REMOVED, data.size(), oldSize - 1);
    }
  }

  // -------------------------------------------------------------------------------------------
  public boolean isImmutable() {
    return immutable;
  }

  /**
   * While the flag is set, every mutator that reaches checkMutable, and setWrappedList, throws
   * UnsupportedOperationException. clear on an empty list and addAll of an empty collection return
   * before the check and so do not throw.
   */
  public void setImmutable(boolean immutable) {
    this.immutable = immutable;
  }

  // -------------------------------------------------------------------------------------------
  private void checkMutable() {
    // modCount is raised before the change itself, so it still moves when the change then throws,
    // such as remove(int) with an index out of range.
    if (immutable) {
      throw new UnsupportedOperationException("ListModelWrapper is immutable");
    }
    modCount++;
  }

  // -------------------------------------------------------------------------------------------
  private transient short disableCount = 0;
  /**
   * Created when the outermost disable begins and discarded when the last enable fires the summary
   * event.
   */
  private transient BitSet modifiedItems = null;

  // -------------------------------------------------------------------------------------------
  /**
   * Disabling nests; once every disable is matched by an enable, a single CONTENTS_CHANGED event is fired.
   */
  public void enableListEvents(boolean isEnabled) {
    // Example: two disables then one enable leave disableCount at 1 and still silent; the second
    // enable brings it to 0 and fires CONTENTS_CHANGED over 0..size-1, which is 0..-1 for an empty
    // list. An enable with no disable pending is ignored.
    if (isEnabled) {
      if (disableCount > 0) {
        disableCount--;
        if (disableCount == 0) {
          fireListEvent(ListDataEvent.CONTENTS_CHANGED, 0, data.size() - 1);
          modifiedItems = null;
        }
      }
      return;
    } else {
      if (disableCount == 0) {
        modifiedItems = new BitSet(size());
      }
      disableCount++;
    }
  }

  // -------------------------------------------------------------------------------------------
  public void sort(Comparator comparator) {
    // Events are suppressed while sorting, and finally re-enables them even if the comparator
    // throws. Sorting is a change: an immutable wrapper refuses it, and open iterators fail.
    checkMutable();
    // The single CONTENTS_CHANGED fired by the enable in finally covers the whole list, since
    // sorting may move any element.
    try {
      enableListEvents(false);
      Collections.sort(data, comparator);
    }
    finally {
      enableListEvents(true);
    }
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Add basically the same as java.util.List add, but fires list events and is checked for mutability.
   *
   * @param o The object to add, may be null
   *
   * @return return true on success
   */
  // -------------------------------------------------------------------------------------------
  public boolean add(@Nullable E o) {
    checkMutable();
    boolean result = data.add(o);
    // The new element is last, so only that index is reported: adding to [a, b] reports 2..2.
    int index = data.size() - 1;
    fireListEvent(ListDataEvent.INTERVAL_ADDED, index, index);
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public void add(int index, @Nullable E element) {
    checkMutable();
    data.add(index, element);
    // The elements after index move up by one, but only the inserted position is reported.
    fireListEvent(ListDataEvent.INTERVAL_ADDED, index, index);
  }

  // -------------------------------------------------------------------------------------------
  public boolean addAll(Collection<? extends E> c) {
    // An empty collection returns before checkMutable, so it succeeds even when immutable and
    // leaves modCount unchanged.
    if (c.isEmpty()) {
      return false;
    }
    int index = data.size();
    // The range is worked out from c's size before the add: appending 3 elements to a list of 2
    // reports 2..4.
    int lastIndex = index + c.size() - 1;
    checkMutable();
    boolean result = data.addAll(c);
    fireListEvent(ListDataEvent.INTERVAL_ADDED, index, lastIndex);
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public boolean addAll(int index, Collection<? extends E> c) {
    if (c.isEmpty()) {
      return false;
    }
    // Inserting 2 elements at index 1 reports 1..2.
    int lastIndex = index + c.size() - 1;
    checkMutable();
    boolean result = data.addAll(index, c);
    fireListEvent(ListDataEvent.INTERVAL_ADDED, index, lastIndex);
    return result;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Remove basically the same as java.util.List remove, but fires list events and is checked for mutability.
   *
   * @param o The object to remove
   *
   * @return return true on success
   */
  // -------------------------------------------------------------------------------------------
  public boolean remove(Object o) {
    // The index is taken before removal because only the first occurrence is removed and reported.
    // When o is absent, modCount is still raised but nothing fires.
    int index = data.indexOf(o);
    checkMutable();
    boolean result = data.remove(o);
    if (result) {
      fireListEvent(ListDataEvent.INTERVAL_REMOVED, index, index);
    }
    return result;
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Remove basically the same as java.util.List remove, but fires list events and is checked for mutability.
   * @param index The 0-based index in the list
   *
   * @return the removed element
   */
  // -------------------------------------------------------------------------------------------
  public E remove(int index) {
    checkMutable();
    E result = data.remove(index);
    fireListEvent(ListDataEvent.INTERVAL_REMOVED, index, index);
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public boolean removeAll(Collection c) {
    boolean result = false;
    checkMutable();
    // Each element of c removes every occurrence, so [a, a] minus [a] leaves []. Every removal
    // goes through remove(int), firing its own event.
    for (Iterator iterator = c.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      for (int index = data.indexOf(o); index != -1; index = data.indexOf(o)) {
        // Each removal here also passes through checkMutable, so modCount rises once per removed
        // element on top of the rise above.
        remove(index);
        result = true;
      }
    }
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public boolean retainAll(Collection c) {
    boolean result = false;
    checkMutable();
    // Each removal fires its own event after it, with the element's index in the list as it is
    // then.
    int index = 0;
    for (Iterator iterator = data.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      if (!c.contains(o)) {
        // Removing through the wrapped list's own iterator keeps its traversal valid, and index is
        // not advanced because the next element slides into this position. Example: retaining {b}
        // in [a, b, c] reports removals at 0 and then at 1.
        iterator.remove();
        fireListEvent(ListDataEvent.INTERVAL_REMOVED, index, index);
        result = true;
      } else {
        index++;
      }
    }

    return result;
  }

  // -------------------------------------------------------------------------------------------
  public void clear() {
    // An empty list returns before checkMutable, so clearing it never throws, even when immutable.
    if (data.size() == 0) {
      return;
    }
    checkMutable();
    // The event fires once data no longer holds the items removed.
    int oldSize = data.size();
    data.clear();
    fireListEvent(ListDataEvent.INTERVAL_REMOVED, 0, oldSize - 1);
  }

  // -------------------------------------------------------------------------------------------
  /**
   * Set the 0-based index in the list to the new object.
   *
   * @param index The 0-based index in the list
   * @param element The non-null replacement object
   *
   * @return the old value (which may by nullable)
   */
  // -------------------------------------------------------------------------------------------
  public E set(int index, E element) {
    checkMutable();
    E result = data.set(index, element);
    // The element count is unchanged, so only that one index is reported, as CONTENTS_CHANGED.
    fireListEvent(ListDataEvent.CONTENTS_CHANGED, index, index);
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public int size() {
    return data.size();
  }

  // -------------------------------------------------------------------------------------------
  public boolean isEmpty() {
    return data.isEmpty();
  }

  // -------------------------------------------------------------------------------------------
  public boolean contains(Object o) {
    return data.contains(o);
  }

  // -------------------------------------------------------------------------------------------
  public Iterator iterator() {
    // The iterator reads and removes through this wrapper, so its removals fire events and respect
    // the immutable flag.
    return new Itr();
  }

  // -------------------------------------------------------------------------------------------
  public Object[] toArray() {
    return data.toArray();
  }

  // -------------------------------------------------------------------------------------------
  public Object[] toArray(Object[] a) {
    return data.toArray(a);
  }

  // -------------------------------------------------------------------------------------------
  public boolean containsAll(Collection c) {
    return data.containsAll(c);
  }

  // -------------------------------------------------------------------------------------------
  public E get(int index) {
    return data.get(index);
  }

  // -------------------------------------------------------------------------------------------
  public int indexOf(Object o) {
    return data.indexOf(o);
  }

  // -------------------------------------------------------------------------------------------
  public int lastIndexOf(Object o) {
    return data.lastIndexOf(o);
  }

  // -------------------------------------------------------------------------------------------
  public ListIterator listIterator() {
    return new ListItr(0);
  }

  // -------------------------------------------------------------------------------------------
  public ListIterator listIterator(int index) {
    return new ListItr(index);
  }

  // -------------------------------------------------------------------------------------------
  public List subList(int fromIndex, int toIndex) {
    // The view comes straight from the wrapped list, so changes through it fire no events and do
    // not raise modCount.
    return data.subList(fromIndex, toIndex);
  }

  // -------------------------------------------------------------------------------------------
  // List Model methods
  // -------------------------------------------------------------------------------------------
  public int getSize() {
    return data.size();
  }

  // -------------------------------------------------------------------------------------------
  public Object getElementAt(int index) {
    return data.get(index);
  }

  // -------------------------------------------------------------------------------------------
  public void addListDataListener(ListDataListener l) {
    listListeners.add(ListDataListener.class, l);
  }

  // -------------------------------------------------------------------------------------------
  public void removeListDataListener(ListDataListener l) {
    listListeners.remove(ListDataListener.class, l);
  }

  // -------------------------------------------------------------------------------------------
  //List Table Model methods
  // -------------------------------------------------------------------------------------------
  public int getRowCount() {
    // The table view is one column over the same elements: row i is element i.
    return getSize();
  }

  // -------------------------------------------------------------------------------------------
  public int getColumnCount() {
    return 1;
  }

  // -------------------------------------------------------------------------------------------
  public String getColumnName(int columnIndex) {
    // Column names are the index as text, so the only column is named "0".
    return String.valueOf(columnIndex);
  }

  // -------------------------------------------------------------------------------------------
  public Class getColumnClass(int columnIndex) {
    return Object.class;
  }

  // -------------------------------------------------------------------------------------------
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Every cell reports itself editable, but setValueAt only writes column 0.
    return true;
  }

  // -------------------------------------------------------------------------------------------
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Column 0 is the only one; other indexes read null instead of throwing.
    if (columnIndex != 0) {
      return null;
    }
    return get(rowIndex);
  }

  // -------------------------------------------------------------------------------------------
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Writes go through set, so they are checked for mutability and fire CONTENTS_CHANGED, which
    // table listeners receive as UPDATE.
    if (columnIndex != 0) {
      return;
    }
    set(rowIndex, (E) aValue);
  }

  // -------------------------------------------------------------------------------------------
  public void addTableModelListener(TableModelListener l) {
    // Table listeners share listListeners with list listeners, so getListenerCount counts both
    // kinds.
    listListeners.add(TableModelListener.class, l);
  }

  // -------------------------------------------------------------------------------------------
  public void removeTableModelListener(TableModelListener l) {
    listListeners.remove(TableModelListener.class, l);
  }

  // -------------------------------------------------------------------------------------------
  // Events
  // -------------------------------------------------------------------------------------------
  private void fireListEvent(int type, int index0, int index1) {
    // While events are disabled, each change is dropped here; enableListEvents makes up for them
    // with one whole-list CONTENTS_CHANGED.
    if (disableCount > 0) {
      return;
    }
    Object[] listeners = listListeners.getListenerList();
    ListDataEvent listEvent = null;
    ListDataListener eachListListener = null;

    TableModelEvent tableEvent = null;
    TableModelListener eachTableListener = null;

    // EventListenerList stores class and listener side by side, so the loop steps by 2 from the
    // end and notifies the most recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ListDataListener.class) {
        eachListListener = (ListDataListener) listeners[i + 1];
        // Each kind of event object is built once per firing, only when a listener of that kind is
        // found, and then shared by all such listeners.
        if (listEvent == null) {
          listEvent = new ListDataEvent(this, type, index0, index1);
        }
        switch (type) {
          case ListDataEvent.CONTENTS_CHANGED: {
            eachListListener.contentsChanged(listEvent);
            break;
          }
          case ListDataEvent.INTERVAL_ADDED: {
            eachListListener.intervalAdded(listEvent);
            break;
          }
          case ListDataEvent.INTERVAL_REMOVED: {
            eachListListener.intervalRemoved(listEvent);
            break;
          }
        }
      } else if (listeners[i] == TableModelListener.class) {
        eachTableListener = (TableModelListener) listeners[i + 1];
        if (tableEvent == null) {
          int tableEventType;
          // INTERVAL_ADDED maps to INSERT, INTERVAL_REMOVED to DELETE, and CONTENTS_CHANGED to
          // UPDATE; the same row range is used, with column 0.
          if (type == ListDataEvent.INTERVAL_ADDED) {
            tableEventType = TableModelEvent.INSERT;
          } else if (type == ListDataEvent.INTERVAL_REMOVED) {
            tableEventType = TableModelEvent.DELETE;
          } else {
            tableEventType = TableModelEvent.UPDATE;
          }

          tableEvent = new TableModelEvent(this, index0, index1, 0, tableEventType);
        }
        eachTableListener.tableChanged(tableEvent);
      }
    }
  }

  // -------------------------------------------------------------------------------------------
  public int getListenerCount() {
    // Counts both list and table listeners together.
    return listListeners.getListenerCount();
  }

  // -------------------------------------------------------------------------------------------
  public void setSelectedItem(Object anItem) {
    // Because of erasure the cast checks nothing, so any object is stored, and a wrong type only
    // fails where the value is used as E.
    selectedItem = (E) anItem;
  }

  // -------------------------------------------------------------------------------------------
  public E getSelectedItem() {
    return selectedItem;
  }

  // -------------------------------------------------------------------------------------------
  private class Itr implements Iterator<E> {
    /**
     * Position of the next element that next returns.
     */
    int cursor = 0;

    /**
     * Index of the element last returned by next or previous, or -1 after remove or add; while it
     * is -1, remove and set throw IllegalStateException.
     */
    int lastRet = -1;

    /**
     * Taken when the iterator is created. Changes made through this iterator update it, and any
     * other checked change through the wrapper makes the next check throw
     * ConcurrentModificationException.
     */
    int expectedModCount = modCount;

    public boolean hasNext() {
      // Compared with the current size, so it reflects the list as it is now.
      return cursor != size();
    }

    public E next() {
      checkForComodification();
      try {
        E next = get(cursor);
        lastRet = cursor++;
        return next;
      }
      catch (IndexOutOfBoundsException e) {
        // Checking modCount again reports a shrink made by other code as
        // ConcurrentModificationException; a plain overrun past the end becomes
        // NoSuchElementException.
        checkForComodification();
        throw new NoSuchElementException();
      }
    }

    public void remove() {
      if (lastRet == -1) {
        throw new IllegalStateException();
      }
      checkForComodification();

      try {
        // Removing through the wrapper fires the event and raises modCount; that new count is then
        // taken as expected.
        ListModelWrapper.this.remove(lastRet);
        // After next, lastRet is cursor-1, so the cursor steps back to stay on the following
        // element; after previous, lastRet equals cursor and no step is needed.
        if (lastRet < cursor) {
          cursor--;
        }
        lastRet = -1;
        expectedModCount = modCount;
      }
      catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }

    final void checkForComodification() {
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException("Mod count was " + modCount + "; expected " + expectedModCount + ".");
      }
    }
  }

  private class ListItr extends Itr implements ListIterator<E> {
    ListItr(int index) {
      cursor = index;
    }

    public boolean hasPrevious() {
      return cursor != 0;
    }

    public E previous() {
      checkForComodification();
      try {
        int i = cursor - 1;
        // From cursor 0 this reads index -1, which throws and becomes NoSuchElementException.
        E previous = get(i);
        // cursor and lastRet both point at the element just returned, so a following next returns
        // the same element again.
        cursor = lastRet = i;
        return previous;
      }
      catch (IndexOutOfBoundsException e) {
        checkForComodification();
        throw new NoSuchElementException();
      }
    }

    public int nextIndex() {
      return cursor;
    }

    public int previousIndex() {
      return cursor - 1;
    }

    public void set(E o) {
      if (lastRet == -1) {
        throw new IllegalStateException();
      }
      checkForComodification();

      try {
        // The cursor does not move and lastRet is kept, so set may be called again after the same
        // next or previous.
        ListModelWrapper.this.set(lastRet, o);
        expectedModCount = modCount;
      }
      catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }

    public void add(E o) {
      checkForComodification();

      try {
        // Inserts before the cursor and moves past it, so next continues with the element that
        // followed; clearing lastRet means remove or set needs another next or previous first.
        ListModelWrapper.this.add(cursor++, o);
        lastRet = -1;
        expectedModCount = modCount;
      }
      catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }
  }

  //------------------------------------------------------------------------
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Only data, selectedItem and immutable are written, so the wrapped list and the selected item
    // must be serializable; listeners, modCount and the event suspension state are transient.
    out.defaultWriteObject();
  }

  //------------------------------------------------------------------------
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Deserialization does not run field initializers, so listListeners would be null; it is
    // recreated here, empty, and the counters start at 0.
    listListeners = new EventListenerList();
  }
}
