/*
 * Checks ListModelWrapper, a List that also serves as a Swing list, table and combo-box model,
 * firing events for each change. A Recorder registered for both list and table events appends one
 * string per event to a shared list. For each change the expected lists show the table event
 * first, then the matching list event. Other tests sort through a JTable row sorter, pause events,
 * make the wrapper immutable, and link its selected item to a JComboBox.
 */
package com.nortetix.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class ListModelWrapperTest
{
	/**
	 * JUnit makes a new test instance for each test, so every test starts from a fresh list of c,
	 * a, b.
	 */
	private final ListModelWrapper<String> wrapper =
		new ListModelWrapper<String>(new ArrayList<String>(Arrays.asList("c", "a", "b")));

	/**
	 * Each list event is recorded as "added 1-1", each table event as "insert 1-1".
	 */
	private final List<String> events = new ArrayList<String>();

	private class Recorder implements ListDataListener, TableModelListener
	{
		@Override
		public void intervalAdded(ListDataEvent e)
		{
			events.add("added " + e.getIndex0() + "-" + e.getIndex1());
		}

		@Override
		public void intervalRemoved(ListDataEvent e)
		{
			events.add("removed " + e.getIndex0() + "-" + e.getIndex1());
		}

		@Override
		public void contentsChanged(ListDataEvent e)
		{
			events.add("changed " + e.getIndex0() + "-" + e.getIndex1());
		}

		@Override
		public void tableChanged(TableModelEvent e)
		{
			// TableModelEvent types are DELETE -1, UPDATE 0 and INSERT 1, so adding 1 indexes this
			// array.
			String[] types = {"delete", "update", "insert"};
			events.add(types[e.getType() + 1] + " " + e.getFirstRow() + "-" + e.getLastRow());
		}
	}

	/**
	 * One recorder object serves both listener kinds, so both event streams end up in a single
	 * list, in the order they are fired.
	 */
	private void listen()
	{
		Recorder recorder = new Recorder();
		wrapper.addListDataListener(recorder);
		wrapper.addTableModelListener(recorder);
	}

	@Test
	public void changesFireListAndTableEvents()
	{
		listen();
		wrapper.add("d");
		wrapper.remove("c");
		wrapper.set(0, "x");
		wrapper.sort(null);
		// Trace: "d" is added at index 3, giving c a b d; "c" is removed from 0, giving a b d; "a"
		// is replaced by x at 0; sort turns x b d into b d x and reports rows 0-2 as changed.
		assertEquals(Arrays.asList("insert 3-3", "added 3-3", "delete 0-0", "removed 0-0",
			"update 0-0", "changed 0-0", "update 0-2", "changed 0-2"), events);
		assertEquals(Arrays.asList("b", "d", "x"), new ArrayList<String>(wrapper));
	}

	private static void assertShows(JTable table, String... rows)
	{
		List<Object> shown = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			shown.add(table.getValueAt(row, 0));
		}
		assertEquals(Arrays.asList(rows), shown);
	}

	@Test
	public void removalsAndNewListsKeepASortedTableInStep()
	{
		JTable table = new JTable(wrapper);
		table.setAutoCreateRowSorter(true);
		// Sorts ascending on the only column, so the view order differs from the list order.
		table.getRowSorter().toggleSortOrder(0);

		wrapper.setWrappedList(new ArrayList<String>(Arrays.asList("e", "d", "c", "b", "a")));
		assertShows(table, "a", "b", "c", "d", "e");

		wrapper.addAll(Arrays.asList("a", "c"));
		// Both "a" elements go, taking e d c b a a c to e d c b c.
		assertTrue(wrapper.removeAll(Arrays.asList("a")));
		assertEquals(Arrays.asList("e", "d", "c", "b", "c"), wrapper.getWrappedList());
		assertShows(table, "b", "c", "c", "d", "e");

		listen();
		assertTrue(wrapper.retainAll(Arrays.asList("b", "e")));
		assertShows(table, "b", "e");
		// Trace from e d c b c: d goes from 1, leaving e c b c; c goes from 1, leaving e b c; c
		// goes from 2, leaving e b. One event pair is fired for each removed element, with its
		// index at the moment of removal.
		assertEquals(Arrays.asList("delete 1-1", "removed 1-1", "delete 1-1", "removed 1-1", "delete 2-2",
			"removed 2-2"), events);

		wrapper.clear();
		assertShows(table);
		// The sorter must follow a newly wrapped list of a different size without stale rows.
		wrapper.setWrappedList(new ArrayList<String>(Arrays.asList("b", "a")));
		assertShows(table, "a", "b");
	}

	@Test
	public void disabledEventsFireOnceWhenEnabled()
	{
		wrapper.enableListEvents(false);
		// Disabling twice needs two enables before anything fires.
		wrapper.enableListEvents(false);
		listen();
		wrapper.add("d");
		wrapper.remove(0);
		wrapper.enableListEvents(true);
		assertEquals(Collections.emptyList(), events);

		wrapper.enableListEvents(true);
		// The deferred changes come out as one update over the current rows: c a b d loses index
		// 0, leaving a b d, which is rows 0-2.
		assertEquals(Arrays.asList("update 0-2", "changed 0-2"), events);

		// An enable with nothing disabled fires nothing.
		wrapper.enableListEvents(true);
		assertEquals(2, events.size());
	}

	@Test
	public void immutableWrapperRefusesChanges()
	{
		// Every change, including a table edit, a list swap and an iterator removal, must throw
		// UnsupportedOperationException, with no change to the list and no event.
		wrapper.setImmutable(true);
		listen();
		Runnable[] changes = {
			() -> wrapper.add("d"),
			() -> wrapper.add(0, "d"),
			() -> wrapper.addAll(Arrays.asList("d")),
			() -> wrapper.remove("a"),
			() -> wrapper.remove(0),
			() -> wrapper.set(0, "d"),
			() -> wrapper.clear(),
			() -> wrapper.setValueAt("d", 0, 0),
			() -> wrapper.setWrappedList(new ArrayList<String>()),
			() -> {
				Iterator<?> iterator = wrapper.iterator();
				iterator.next();
				iterator.remove();
			}
		};
		for (Runnable change : changes) {
			try {
				change.run();
				fail();
			}
			catch (UnsupportedOperationException expected) {
			}
		}
		assertEquals(Arrays.asList("c", "a", "b"), wrapper.getWrappedList());
		assertTrue(events.isEmpty());
	}

	@Test
	public void selectedItemDrivesComboBox()
	{
		// The wrapper is the combo box's model, so selection flows both ways; "a" is at index 1 in
		// c, a, b.
		JComboBox<String> combo = new JComboBox<String>(wrapper);
		wrapper.setSelectedItem("a");
		assertEquals("a", combo.getSelectedItem());
		assertEquals(1, combo.getSelectedIndex());

		combo.setSelectedIndex(2);
		// assertSame checks that the element itself is selected, not an equal copy.
		assertSame("b", wrapper.getSelectedItem());
	}
}
