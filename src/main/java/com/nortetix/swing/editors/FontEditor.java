/*
 * Property editor for Font values whose custom editor shows a one-line font summary with Select
 * Font and Clear buttons. Select Font opens a FontPicker seeded with the current value and stores
 * a non-null result. Clear stores null. Each change goes through setValue, which rewrites the
 * labels and shows the Clear button only while a font is set.
 */
package com.nortetix.swing.editors;

import com.nortetix.swing.FontPicker;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Editor for Font objects.
 */
public class FontEditor extends PropertyEditorSupport
{
	// Custom editor component showing the font summary and buttons.
	JPanel editorPanel = new JPanel();
	private JLabel fontName;
	private JLabel fontFamily;
	private JLabel fontSize;
	private JLabel fontSummary;

	/**
	 * Starts hidden because no value is set at construction.
	 */
	private JButton clearButton = new JButton("Clear");

	public FontEditor() {
		fontName = new JLabel("Font Name: ");
		fontFamily = new JLabel("Font Family: ");
		fontSize = new JLabel("Font Size: ");
		fontSummary = new JLabel("");
		JButton button = new JButton("Select Font");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				FontPicker fontPicker = new FontPicker();
				fontPicker.setStartingFont((Font) getValue());
				// A null result leaves the current value unchanged.
				Font font = fontPicker.showDialog(null);
				if (font != null) {
					setValue(font);
				}
			}
		});

		clearButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setValue(null);
			}
		});

		// Only the summary label and the button row go into the panel.
		editorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(button);
		buttonPanel.add(clearButton);
		clearButton.setVisible(false);
		editorPanel.add(fontSummary);
		editorPanel.add(buttonPanel);
	}

	@Override
	public void setValue(@Nullable Object value)
	{
		super.setValue(value);
		Font font = (Font) value;
		fontName.setText("Font Name: " + (font == null ? "" : font.getFontName()));
		fontFamily.setText("Font Family: " + (font == null ? "" : font.getFamily()));
		fontSize.setText("Font Size: " + (font == null ? "" : font.getSize()));
		// For a Font named "Serif" at size 12, the summary reads "Serif 12pt". A null font blanks
		// the summary.
		fontSummary.setText(font == null ? "" : font.getName() + " " + font.getSize() + "pt");
		clearButton.setVisible(value != null);
	}

	@Override
	public boolean supportsCustomEditor()
	{
		return true;
	}

	@Override
	public Component getCustomEditor()
	{
		return editorPanel;
	}
}
