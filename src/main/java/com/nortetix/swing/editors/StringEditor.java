package com.nortetix.swing.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;

public class StringEditor extends PropertyEditorSupport
{
	private static final Logger log = Logger.getLogger(StringEditor.class.getName());

	/**
	 * True while typed text is being copied into the value, so setValue does not write it back
	 * into the document that is firing the edit event, and while setValue writes the value into
	 * the document, so its edits are not copied back into the value.
	 */
	private boolean ignoreUpdates = false;

	protected JTextComponent textField;

	public StringEditor() {
		textField = new JTextField(16);
		textField.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			@Override
			public void undoableEditHappened(UndoableEditEvent e)
			{
				processChanges();
			}
		});
	}

	/**
	 * Any component other than a JTextField is wrapped in a scroll pane by getCustomEditor.
	 */
	public StringEditor(JTextComponent textComponent) {
		textField = textComponent;
		textField.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			@Override
			public void undoableEditHappened(UndoableEditEvent e)
			{
				processChanges();
			}
		});
	}

	private void processChanges() {
		if (ignoreUpdates) {
			return;
		}
		ignoreUpdates = true;
		try {
			setValue(textField.getText());
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			ignoreUpdates = false;
		}
	}

	@Override
	public void setValue(Object value)
	{
		super.setValue(value);

		if (!ignoreUpdates) {
			// Null writes null text, which clears the field; any other value is shown as
			// getAsText.
			ignoreUpdates = true;
			textField.setText(value == null ? null : getAsText());
			ignoreUpdates = false;
		}
	}

	@Override
	public boolean supportsCustomEditor()
	{
		return true;
	}

	@Override
	public Component getCustomEditor()
	{
		// Each call wraps a non-JTextField component in a new scroll pane.
		return (textField instanceof JTextField) ? textField : new JScrollPane(textField);
	}
}
