/*
 * Scroll-bar arrow button that cannot take focus and is not opaque. Because of its empty paint
 * method, it still takes up space in the layout but draws nothing.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

public class PDFArrowButton
	extends JButton
	implements SwingConstants
{

	private JScrollBar scrollbar;

	public PDFArrowButton(JScrollBar scrollbar)
	{
		this.scrollbar = scrollbar;
		setRequestFocusEnabled(false);
		setFocusable(false);
		setOpaque(false);
	}
	public void paint(Graphics g)
	{
		// Paints nothing; the button stays invisible.
	}
}
