package com.nortetix.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog for choosing a font's family, style and size, with a preview.
 */
public class FontPicker
{
	/**
	 * Indexed by the Font style constants: PLAIN 0, BOLD 1, ITALIC 2, BOLD | ITALIC 3.
	 */
	private static final String[] STYLE_NAMES = {"Plain", "Bold", "Italic", "Bold Italic"};

	@Nullable
	private Font startingFont;

	// The dialog's controls, rebuilt by each showDialog.
	private JList<String> familyList;
	private JComboBox<String> styleBox;
	private JSpinner sizeSpinner;
	private JLabel preview;

	/**
	 * The dialog starts from this font; null starts it from a plain 12-point Dialog font.
	 */
	public void setStartingFont(@Nullable Font startingFont)
	{
		this.startingFont = startingFont;
	}

	/**
	 * Blocks until the dialog closes.
	 *
	 * @return the chosen font on OK, or null on Cancel or when the dialog is closed
	 */
	@Nullable
	public Font showDialog(@Nullable Component parent)
	{
		Font start = startingFont != null ? startingFont : new Font(Font.DIALOG, Font.PLAIN, 12);

		familyList = new JList<String>(
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		familyList.setSelectedValue(start.getFamily(), true);
		styleBox = new JComboBox<String>(STYLE_NAMES);
		styleBox.setSelectedIndex(start.getStyle());
		sizeSpinner = new JSpinner(new SpinnerNumberModel(start.getSize(), 1, 500, 1));
		preview = new JLabel("AaBbCcXxYyZz 0123456789", JLabel.CENTER);
		preview.setPreferredSize(new Dimension(360, 80));
		preview.setBorder(BorderFactory.createTitledBorder("Preview"));
		preview.setFont(start);

		// Every change of family, style or size redraws the preview in the font it describes.
		PreviewUpdater updater = new PreviewUpdater();
		familyList.addListSelectionListener(updater);
		styleBox.addActionListener(updater);
		sizeSpinner.addChangeListener(updater);

		JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		stylePanel.add(new JLabel("Style:"));
		stylePanel.add(styleBox);
		stylePanel.add(new JLabel("Size:"));
		stylePanel.add(sizeSpinner);
		JScrollPane familyScroller = new JScrollPane(familyList);
		familyScroller.setPreferredSize(new Dimension(360, 160));
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.add(familyScroller, BorderLayout.NORTH);
		panel.add(stylePanel, BorderLayout.CENTER);
		panel.add(preview, BorderLayout.SOUTH);

		// Runs once the dialog is laid out, so the starting family scrolls fully into view.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				familyList.ensureIndexIsVisible(familyList.getSelectedIndex());
			}
		});
		int answer = JOptionPane.showConfirmDialog(parent, panel, "Select Font",
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? chosenFont() : null;
	}

	/**
	 * With no family selected, the font keeps the family of the starting font.
	 */
	private Font chosenFont()
	{
		String family = familyList.getSelectedValue();
		if (family == null) {
			family = startingFont != null ? startingFont.getFamily() : Font.DIALOG;
		}
		return new Font(family, styleBox.getSelectedIndex(), (Integer) sizeSpinner.getValue());
	}

	private class PreviewUpdater implements ListSelectionListener, ActionListener, ChangeListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			update();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			update();
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			update();
		}

		private void update()
		{
			preview.setFont(chosenFont());
		}
	}
}
