/*
 * Checks that a ColumnTableModel built from bean-property columns lets a JTable read and edit the
 * fields of a shared list of Person beans. Each column is given the same people list and a
 * property name. The anonymous model takes its row count from that list. Edits go through the
 * table's own cell editor, so values reach setValueAt the same way a user's typing would. The
 * tests also cover a column whose property does not exist, a property that has no setter, and a
 * setter that throws, checking that each failure comes back as a RuntimeException carrying the
 * underlying cause.
 */
package com.nortetix.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class ColumnTableModelTest
{
	/**
	 * A bean with two writable properties; setAge rejects negative values, which the write-failure
	 * test relies on.
	 */
	public static class Person
	{
		private String name;
		private int age;

		public Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) {
			if (age < 0) {
				throw new IllegalArgumentException("negative age");
			}
			this.age = age;
		}
		/**
		 * Read-only derived property: it has no setter, and it throws if name is empty.
		 */
		public String getInitial() { return name.substring(0, 1); }
	}

	/**
	 * The list is shared by the test and all four columns, so changes to the beans are visible
	 * through the table and the other way round.
	 */
	private final List<Person> people = new ArrayList<Person>(Arrays.asList(
		new Person("Ann", 30), new Person("Bob", 40)));

	/**
	 * The boolean is true for the two columns the tests edit and false for the two they treat as
	 * read-only; "nothing" is no property of Person, which makes the fourth column fail on use.
	 */
	private final ColumnTableModel model = new ColumnTableModel(
		new ColumnTablePropertyColumn<String>("Name", String.class, true, people, "name"),
		new ColumnTablePropertyColumn<Integer>("Age", Integer.class, true, people, "age"),
		new ColumnTablePropertyColumn<String>("Initial", String.class, false, people, "initial"),
		new ColumnTablePropertyColumn<String>("Missing", String.class, false, people, "nothing"))
	{
		@Override
		public int getRowCount()
		{
			return people.size();
		}
	};

	private final JTable table = new JTable();

	/**
	 * The edit must start and must commit; JTable's default editor turns "41" into an Integer for
	 * the Integer-class column before setValueAt is called.
	 */
	private void edit(int row, int column, String text)
	{
		assertTrue(table.editCellAt(row, column));
		((JTextField) table.getEditorComponent()).setText(text);
		assertTrue(table.getCellEditor().stopCellEditing());
	}

	@Test
	public void tableReadsAndWritesBeanProperties()
	{
		model.install(table);
		final List<String> updates = new ArrayList<String>();
		model.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// Recorded as "type:first-last" so that the event sequence can be compared as one
				// list.
				updates.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow());
			}
		});

		assertEquals(4, table.getColumnCount());
		assertEquals("Age", table.getColumnName(1));
		assertEquals(Integer.class, table.getColumnClass(1));
		assertEquals("Ann", table.getValueAt(0, 0));
		assertEquals(40, table.getValueAt(1, 1));
		assertEquals("B", table.getValueAt(1, 2));

		edit(1, 0, "Bea");
		edit(1, 1, "41");
		assertEquals("Bea", people.get(1).getName());
		assertEquals(41, people.get(1).getAge());
		// The initial stays "B" because "Bea" and "Bob" both start with B; it is read fresh from
		// the bean.
		assertEquals("B", table.getValueAt(1, 2));
		// Each committed edit fires exactly one UPDATE covering only row 1.
		assertEquals(Arrays.asList(TableModelEvent.UPDATE + ":1-1", TableModelEvent.UPDATE + ":1-1"),
			updates);

		// A read-only column opens no editor, so the bean is never written.
		assertFalse(table.editCellAt(0, 2));
		assertEquals("A", table.getValueAt(0, 2));
	}

	@Test
	public void missingPropertyBreaksOnlyItsColumn()
	{
		model.install(table);
		try {
			// The first read of the broken column surfaces the introspection failure.
			table.getValueAt(0, 3);
			fail();
		}
		catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IntrospectionException);
		}
		// Later reads of the broken column give null; the other columns still read.
		assertNull(table.getValueAt(1, 3));
		assertEquals("Bob", table.getValueAt(1, 0));
	}

	@Test
	public void failedWritesAreRethrownWithTheirCause()
	{
		try {
			// "initial" has no setter.
			model.setValueAt("X", 0, 2);
			fail();
		}
		catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IntrospectionException);
		}
		try {
			// The setter runs and throws; reflection wraps that exception in
			// InvocationTargetException, and the age of 30 is left unchanged.
			model.setValueAt(-1, 0, 1);
			fail();
		}
		catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof InvocationTargetException);
		}
		assertEquals(30, people.get(0).getAge());
	}
}
