/*
 * Message text area whose updateTextArea appends text, then scrolls to the bottom so the newest
 * output stays visible.
 */
package draberex.ui;

import java.awt.Rectangle;

import javax.swing.JTextArea;

public class TMsgArea  extends JTextArea{

  public TMsgArea() {
    super();
    this.setAutoscrolls(true);
  }

  public void updateTextArea(String text) {
    this.append(text);
    this.scrollRectToVisible(new Rectangle(0, (int) this.getPreferredSize().getHeight(), 10, 10));
  }
}
