/*
 * Property editor for Color values whose custom editor is a small 16x16 button filled with the
 * current color. Clicking the button opens a color chooser, and a chosen color goes through
 * setValue, which refreshes the button's fill and tooltip and then notifies listeners. Listeners
 * are kept in two lists, the inherited one and pcs, and the firePropertyChange override notifies
 * both.
 */
package com.nortetix.swing.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditorSupport;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Editor for Color objects.
 */
public class ColorEditor extends PropertyEditorSupport
{
	// Custom editor component holding the color button.
	private JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	/**
	 * Its background and tooltip always show the latest value set.
	 */
	protected JButton colorButton;

	// Listeners for property change events.
	transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public ColorEditor() {
		colorButton = new JButton("");
		colorButton.setOpaque(true);
		// No value has been set yet at this point, so the button starts with a null background.
		colorButton.setBackground((Color) getValue());
		colorButton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		colorButton.setPreferredSize(new Dimension(16, 16));
		colorButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Color color = JColorChooser.showDialog(colorButton, "Select a color",
					(Color) getValue());
				// A null result means the chooser was cancelled, and the value is left unchanged.
				if (color != null) {
					setValue(color);
				}
			}
		});

		colorPanel.add(colorButton);
	}

	@Override
	public void setValue(Object value)
	{
		super.setValue(value);
		// A non-Color value fails this cast. For new Color(255, 128, 0), the tooltip becomes
		// "rgb(255, 128, 0)", and null gives "null".
		colorButton.setBackground((Color) value);
		colorButton.setToolTipText(colorDescription((Color) value));
		firePropertyChange();
	}

	@Override
	public boolean supportsCustomEditor()
	{
		return true;
	}

	@Override
	public Component getCustomEditor()
	{
		return colorPanel;
	}

	private String colorDescription(Color c)
	{
		if (c == null) {
			return "null";
		}
		else {
			return "rgb(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ")";
		}
	}

	@Override
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		super.addPropertyChangeListener(listener);
		pcs.addPropertyChangeListener(listener);
	}

	@Override
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		super.removePropertyChangeListener(listener);
		pcs.removePropertyChangeListener(listener);
	}

	@Override
	public void firePropertyChange()
	{
		// Also notify the listeners registered with pcs, as a "value" property change.
		super.firePropertyChange();
		// With the old value passed as null, PropertyChangeSupport fires this event every time,
		// even when the new value is also null.
		pcs.firePropertyChange("value", null, getValue());
	}
}
