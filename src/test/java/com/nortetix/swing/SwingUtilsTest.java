/*
 * Tests three SwingUtils helpers: rendering part of a component into an image, input verification
 * for text fields, and building a fixed-width HTML message component. The render test paints a red
 * square on a component and reads pixels around the clip edge. The verifier test compares a
 * formatted field with a plain one. The message test measures preferred sizes against the height
 * of one label line and reads back the HTML view's text.
 */
package com.nortetix.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.junit.Test;

public class SwingUtilsTest
{
	@Test
	public void renderComponentToImageClips()
	{
		// Red from (10, 20) on; the rest is left unpainted.
		JComponent component = new JComponent()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				g.setColor(Color.RED);
				g.fillRect(10, 20, 100, 100);
			}
		};
		component.setSize(200, 200);
		component.setBackground(Color.BLUE);

		// The rectangle is the clip in component space: the image is 30 by 40, and image x maps to
		// component x + 5, so image x 4 is component x 9, which is unpainted, and image x 5 is
		// component x 10, which is red.
		BufferedImage image = SwingUtils.renderComponentToImage(component, new Rectangle(5, 20, 30, 40));
		assertEquals(30, image.getWidth());
		assertEquals(40, image.getHeight());
		// The alpha byte of 0 shows the unpainted area stays transparent, so the blue background
		// is not drawn there.
		assertEquals(0, image.getRGB(4, 0) >>> 24);
		assertEquals(Color.RED.getRGB(), image.getRGB(5, 0));
		// The background must be unchanged after rendering.
		assertEquals(Color.BLUE, component.getBackground());
	}

	@Test
	public void inputVerifierRefusesUnparsableText()
	{
		JFormattedTextField field = new JFormattedTextField(NumberFormat.getIntegerInstance());
		SwingUtils.addInputValidator(field);
		field.setText("12");
		assertTrue(field.getInputVerifier().verify(field));
		field.setText("twelve");
		// The integer format cannot parse "twelve", so the verifier refuses it.
		assertFalse(field.getInputVerifier().verify(field));

		// A plain field has no formatter to refuse anything.
		JTextField plain = new JTextField("twelve");
		SwingUtils.addInputValidator(plain);
		assertTrue(plain.getInputVerifier().verify(plain));
	}

	@Test
	public void fixedWidthHtmlMessageWrapsAndEscapes() throws Exception
	{
		// Markup and an ampersand in the message must be shown as text, and the 100 extra words
		// force wrapping.
		StringBuilder message = new StringBuilder("<b>not bold</b> & more:");
		for (int i = 0; i < 100; i++) {
			message.append(" word").append(i);
		}
		JComponent wrapped = SwingUtils.createFixedWidthHtmlMessage(message.toString());
		Dimension size = wrapped.getPreferredSize();
		int lineHeight = new JLabel("x").getPreferredSize().height;
		// The long message is held to a width of 700 and wraps onto more than three lines.
		assertEquals(700, size.width);
		assertTrue(size.height > 3 * lineHeight);

		View view = (View) wrapped.getClientProperty(BasicHTML.propertyKey);
		String shown = view.getDocument().getText(0, view.getDocument().getLength());
		// The view's document holds the tags as literal text, which shows they were escaped rather
		// than rendered.
		assertTrue(shown, shown.contains("<b>not bold</b> & more: word0"));

		// A short message keeps its own width, on one line.
		Dimension shortSize = SwingUtils.createFixedWidthHtmlMessage("short").getPreferredSize();
		assertTrue(shortSize.width < 100);
		assertEquals(lineHeight, shortSize.height);
	}
}
