/*
 * Stands in for Mobile Processing's core (processing.core.PMIDlet), which no registry serves: only what
 * NXTUnimote calls, on MIDP's midlet and lcdui.
 */
package processing.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class PMIDlet extends MIDlet implements Runnable, CommandListener {
  
  /**
   * The character of the last key for '0'-'9', '*' and '#', else 0; keyCode is its game action.
   */
  protected char key;
  protected int keyCode;
  protected int width;
  protected int height;
  
  Canvas canvas;
  Graphics graphics;
  Font font;
  int align;
  volatile boolean running;
  
  public void setup() {}
  public void draw() {}
  public void destroy() {}
  public void keyPressed() {}
  public void keyReleased() {}
  public void softkeyPressed(String label) {}
  public void libraryEvent(Object library, int event, Object data) {}
  
  /**
   * The first time: shows the Canvas, calls setup() and starts drawing frames.
   */
  protected void startApp() {
    if (canvas != null) {
      return;
    }
    canvas = new Canvas() {
      protected void paint(Graphics g) {
        graphics = g;
        draw();
      }
      protected void keyPressed(int code) {
        setKey(code);
        PMIDlet.this.keyPressed();
      }
      protected void keyReleased(int code) {
        setKey(code);
        PMIDlet.this.keyReleased();
      }
    };
    canvas.setCommandListener(this);
    Display.getDisplay(this).setCurrent(canvas);
    width = canvas.getWidth();
    height = canvas.getHeight();
    setup();
    running = true;
    new Thread(this).start();
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional) {
    running = false;
    destroy();
  }
  
  /**
   * Draws a frame every 50 ms while the app runs.
   */
  public void run() {
    while (running) {
      canvas.repaint();
      canvas.serviceRepaints();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }
  
  void setKey(int code) {
    key = (code >= '0' && code <= '9') || code == '*' || code == '#' ? (char)code : 0;
    keyCode = canvas.getGameAction(code);
  }
  
  public void commandAction(Command c, Displayable d) {
    softkeyPressed(c.getLabel());
  }
  
  public void softkey(String label) {
    canvas.addCommand(new Command(label, Command.SCREEN, 1));
  }
  
  public PFont loadFont() {
    return new PFont(Font.getDefaultFont());
  }
  
  public void textFont(PFont font) {
    this.font = font.font;
  }
  
  public void background(int r, int g, int b) {
    graphics.setColor(r, g, b);
    graphics.fillRect(0, 0, width, height);
  }
  
  public void textAlign(int align) {
    this.align = align;
  }
  
  /**
   * Draws s in white inside the box, a new line at each '\n' and wherever the next word would pass
   * the box's width.
   */
  public void text(String s, int x, int y, int w, int h) {
    graphics.setClip(x, y, w, h);
    graphics.setColor(255, 255, 255);
    graphics.setFont(font);
    String line = "";
    for (int i = 0, j = 0; j < s.length(); i = ++j) {
      while (j < s.length() && " \n".indexOf(s.charAt(j)) < 0) {
        j++;
      }
      String word = s.substring(i, j);
      if (line.length() > 0 && font.stringWidth(line + " " + word) > w) {
        graphics.drawString(line, x, y, align);
        y += font.getHeight();
        line = word;
      } else {
        line = line.length() > 0 ? line + " " + word : word;
      }
      if (j == s.length() || s.charAt(j) == '\n') {
        graphics.drawString(line, x, y, align);
        y += font.getHeight();
        line = "";
      }
    }
    graphics.setClip(0, 0, width, height);
  }
  
  public int length(Object[] array) {
    return array.length;
  }
}
