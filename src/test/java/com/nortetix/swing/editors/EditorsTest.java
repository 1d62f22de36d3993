/*
 * Checks ColorEditor, FontEditor and StringEditor through the Swing component each editor builds.
 * Tests dig into fixed child positions of that component to read what is shown or to click and
 * type. The shared recorder reads each editor's value when it fires, to check what listeners see
 * after a change.
 */
package com.nortetix.swing.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class EditorsTest
{
	/**
	 * Values read from the editor at each property change, in order.
	 */
	private final List<Object> seen = new ArrayList<Object>();

	private final PropertyChangeListener recorder = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// PropertyEditorSupport fires with no values: the editor holds the new one.
			seen.add(((PropertyEditor) evt.getSource()).getValue());
		}
	};

	@Test
	public void colorEditorShowsTheColorAndNotifies()
	{
		ColorEditor editor = new ColorEditor();
		editor.addPropertyChangeListener(recorder);
		Color orange = new Color(255, 128, 0);
		editor.setValue(orange);

		// The color editor's panel has the button as its first child.
		JButton button = (JButton) ((JPanel) editor.getCustomEditor()).getComponent(0);
		assertEquals(orange, button.getBackground());
		assertEquals("rgb(255, 128, 0)", button.getToolTipText());
		assertFalse(seen.isEmpty());
		// The last notification must carry the value just set.
		assertEquals(orange, seen.get(seen.size() - 1));
	}

	@Test
	public void fontEditorShowsTheSummaryAndClears()
	{
		FontEditor editor = new FontEditor();
		JPanel panel = (JPanel) editor.getCustomEditor();
		JLabel summary = (JLabel) panel.getComponent(0);
		// The clear button is the second child of the panel's second child.
		JButton clear = (JButton) ((JPanel) panel.getComponent(1)).getComponent(1);

		editor.setValue(new Font(Font.DIALOG, Font.PLAIN, 12));
		assertEquals("Dialog 12pt", summary.getText());
		assertTrue(clear.isVisible());

		// Clearing sets the value to null, empties the summary and hides the button.
		clear.doClick();
		assertNull(editor.getValue());
		assertEquals("", summary.getText());
		assertFalse(clear.isVisible());
	}

	@Test
	public void stringEditorFollowsTypingAndShowsTheValue()
	{
		StringEditor editor = new StringEditor();
		editor.addPropertyChangeListener(recorder);
		JTextField field = (JTextField) editor.getCustomEditor();

		// replaceSelection types into the document, and the editor's value and listeners follow
		// it.
		field.replaceSelection("typed");
		assertEquals("typed", editor.getValue());
		assertEquals("typed", seen.get(seen.size() - 1));

		// A value set in code is pushed back into the field.
		editor.setValue("set");
		assertEquals("set", field.getText());
		assertEquals("set", editor.getValue());
	}
}
