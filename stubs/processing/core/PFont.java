/*
 * Stands in for Mobile Processing's core (processing.core.PFont): holds a MIDP Font.
 */
package processing.core;

import javax.microedition.lcdui.Font;

public class PFont {
  
  Font font;
  
  PFont(Font font) {
    this.font = font;
  }
}
