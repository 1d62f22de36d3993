/*
 * Static helpers for Swing code: showing a component in its own frame, painting a component into a
 * transparent image, rejecting unparsable text in formatted fields, starting drags through a
 * component's TransferHandler, picking a file with the native dialog, and binding close keys to a
 * window. Each method works on its own, and the only shared state is one verifier instance that
 * holds no fields.
 */
package com.nortetix.swing;

import com.nortetix.shared.ExceptionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

public class SwingUtils
{
	/**
	 * One instance serves every field passed to addInputValidator, which works because the
	 * verifier keeps no state between calls.
	 */
	private static final InputVerifier DEFAULT_INPUT_VERIFIER = new DefaultInputVerifier();

	public static JFrame showComponent(Component component) {
		return SwingUtils.showComponent(component, 0);
	}

	/**
	 * The frame is titled with the component's class name. An insetAmount of zero or less adds the
	 * component directly. A value of 10 wraps it in a panel with a 10-pixel empty border on each
	 * side.
	 */
	public static JFrame showComponent(Component component, int insetAmount)
	{
		JFrame frame = new JFrame(component.getClass().getName());

		if (insetAmount > 0) {
			Border insetBorder = new EmptyBorder(insetAmount, insetAmount, insetAmount, insetAmount);
			JPanel borderPanel = new JPanel();
			borderPanel.setLayout(new BorderLayout());
			borderPanel.setBorder(insetBorder);
			borderPanel.add(component);
			frame.getContentPane().add(borderPanel);
		}
		else {
			frame.getContentPane().add(component);
		}

		// Packing before showing opens the frame at its preferred size. Closing this frame ends
		// the whole JVM.
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		return frame;
	}

	/**
	 * The image is exactly clipArea's size, and the translate moves clipArea's top-left corner to
	 * pixel (0,0). For example, clipArea (20, 30, 100, 50) gives a 100x50 image in which the
	 * component's point (20, 30) lands at (0, 0).
	 */
	public static BufferedImage renderComponentToImage(Component component, Rectangle clipArea)
	{
		BufferedImage image = new BufferedImage(clipArea.width, clipArea.height,
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		g.setClip(0, 0, clipArea.width, clipArea.height);
		g.translate(-clipArea.x, -clipArea.y);

		Color oldBackground = component.getBackground();
		// The background is set to fully transparent only for this paint call and restored
		// afterwards, so pixels that the component fills with its background keep alpha 0.
		component.setBackground(new Color(0, 0, 0, 0)); // Transparent.
		component.paint(g);
		component.setBackground(oldBackground);
		g.dispose();

		return image;
	}

	public static void addInputValidator(JTextField field) {
		field.setInputVerifier(DEFAULT_INPUT_VERIFIER);
	}

	/**
	 * The component must already have a TransferHandler, because its source actions are read here
	 * and again when each drag starts. The listener looks up the handler at gesture time, so a
	 * handler installed later is the one that exports.
	 */
	public static void enableDragging(JComponent c) {
		DragGestureListener dragGestureListener = new DragGestureListener()
		{
            @Override
            public void dragGestureRecognized(DragGestureEvent event)
            {
                JComponent c = (JComponent) event.getComponent();
                TransferHandler transferHandler = c.getTransferHandler();
                transferHandler.exportAsDrag(c, event.getTriggerEvent(), transferHandler.getSourceActions(c));
            }
        };

        Toolkit.getDefaultToolkit().createDragGestureRecognizer(
            MouseDragGestureRecognizer.class, // Specifies recognizer to be created.
            DragSource.getDefaultDragSource(), // Gets the system drag source.
            c, // The component to be observed.
            c.getTransferHandler().getSourceActions(c), // Supported drag actions.
            dragGestureListener); // The dragGestureListener.
	}

    /**
     * The given file must be non-null, since its name and parent directory preselect the dialog.
     * Mode is passed straight to FileDialog. A cancelled dialog reports a null directory or file,
     * and that case returns null.
     */
    @Nullable
    public static File showFileDialog(JFrame parent, int mode, String title, File file)
    {
        FileDialog fd = new FileDialog(parent, title, mode);

        fd.setFile(file.getName());
        fd.setDirectory(file.getParent());
        fd.setVisible(true);

        return (fd.getDirectory() == null || fd.getFile() == null) ? null :
               new File(fd.getDirectory(), fd.getFile());
    }

	/**
	 * Accepts any component that is not a JFormattedTextField, or one that has no formatter.
	 * Otherwise it rejects text that the formatter cannot parse, and InputVerifier's default focus
	 * check then keeps focus in the field.
	 */
	private static class DefaultInputVerifier extends InputVerifier
	{
		@Override
		public boolean verify(JComponent input)
		{
			if (input instanceof JFormattedTextField) {
				JFormattedTextField ftf = (JFormattedTextField)input;
				JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

				if (formatter != null) {
					String text = ftf.getText();

					try {
						formatter.stringToValue(text);
					}
					catch (ParseException pe) {
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * The check rests only on whether the mrj.version system property is set.
	 */
	public static boolean isMac()
	{
		return System.getProperty("mrj.version") != null;
	}

    /**
     * The container must also be a Component, because the listener and the toolkit lookup cast it.
     * Escape hides the window without disposing it. On a Mac, the menu shortcut key plus W does
     * the same. Both bindings fire whenever the window has focus.
     */
    public static void installCloseKeys(final RootPaneContainer c)
    {
        ActionListener closer = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                ((Component)c).setVisible(false);
            }
        };

        JRootPane rootPane = c.getRootPane();

        rootPane.registerKeyboardAction(closer, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        if (isMac()) {
            Toolkit toolkit = ((Component)c).getToolkit();
            rootPane.registerKeyboardAction(closer, KeyStroke.getKeyStroke(KeyEvent.VK_W,
                toolkit.getMenuShortcutKeyMask()), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

	/**
	 * Fixes the maximum width at 700 for ExceptionUtils' HTML message component.
	 */
	public static JComponent createFixedWidthHtmlMessage(String message) {
		return ExceptionUtils.createFixedWidthHtmlMessage(message, 700 /* max width */);
	}
}
