/*
 * A Processing MIDlet for a phone keypad that searches for Bluetooth serial-port services, lists
 * them, and lets the user connect to one by pressing its digit. Once connected, each key press
 * writes a fixed 10-byte array to the Client and each release writes a matching array. The state
 * field gates which key handling runs, and msg is the shared text that draw() repaints every
 * frame. The constructor must build all arrays through initCommands before setup() starts the
 * search and sets STATE_FIND.
 */
import javax.microedition.lcdui.Canvas;
import processing.bluetooth.Bluetooth;
import processing.bluetooth.Client;
import processing.bluetooth.Device;
import processing.bluetooth.Service;
import processing.core.PFont;
import processing.core.PMIDlet;

public class NXTUnimote extends PMIDlet {
  
  /**
   * Values for state: setup() moves it to STATE_FIND and a valid digit choice moves it to
   * STATE_CONNECTED. keyPressed, keyReleased and softkeyPressed all branch on it.
   */
  final int STATE_START = 0;
  final int STATE_FIND = 1;
  final int STATE_CONNECTED = 2;
  
  /**
   * Header shown once connected; each handled key appends its array's name under it after a blank
   * line.
   */
  final String MSG_CONNECTED = "-= NXT =-";
  
  int state;
  
  Bluetooth bt;
  /**
   * Stays null until library event 4 delivers a list, and keyPressed ignores digits while it is
   * null.
   */
  Service[] services;
  /**
   * Every write in the connected state goes through this Client, which is set by the connect()
   * call in keyPressed.
   */
  Client cl;
  /**
   * The only text draw() shows; libraryEvent and the key handlers either replace it or append to
   * it.
   */
  String msg;
  PFont font;
  
  /**
   * The 16 press arrays run from here through dnl, covering the digit keys, '*', '#' and the four
   * arrow keys. They are built once in initCommands and written on key press.
   */
  byte[] dn0;
  byte[] dn1;
  byte[] dn2;
  byte[] dn3;
  byte[] dn4;
  byte[] dn5;
  byte[] dn6;
  byte[] dn7;
  byte[] dn8;
  byte[] dn9;
  byte[] dna;
  byte[] dns;
  byte[] dnu;
  byte[] dnd;
  byte[] dnr;
  byte[] dnl;
  /**
   * Release counterparts of the dn arrays, one per key, written by keyReleased for the same key.
   */
  byte[] up0;
  byte[] up1;
  byte[] up2;
  byte[] up3;
  byte[] up4;
  byte[] up5;
  byte[] up6;
  byte[] up7;
  byte[] up8;
  byte[] up9;
  byte[] upa;
  byte[] ups;
  byte[] upu;
  byte[] upd;
  byte[] upr;
  byte[] upl;
  /**
   * Written when any softkey is pressed while connected.
   */
  byte[] sft;
  
  /**
   * Building the arrays here guarantees they are non-null before any key event can pass them to
   * write.
   */
  public NXTUnimote() {
    initCommands();
  }
  
  public void setup() {
    // load the available font
    font = loadFont();
    textFont(font);

    // 0x1101: serial port service UUID
    bt = new Bluetooth( this, 4353L );
    // softkeyPressed only acts in STATE_CONNECTED, so pressing this softkey during the search
    // sends nothing.
    softkey("Stop");
    msg = "Поиск устройств...\n";
    // Search results are reported back through libraryEvent; state is set right after so digit
    // keys are handled once a service list arrives.
    bt.find();
    state = STATE_FIND;
  }

  public void destroy() {
    bt.stop();
  }
  
  public void draw() {
    // Clears the screen each frame, then wraps msg inside a 2-pixel margin.
    background(0,0,0);
    text(msg,2,2,width-4,height-4);
  }

  public void libraryEvent( Object library, int event, Object data ) {
    // Events from any other library object are ignored.
    if ( library == bt ) {
      switch ( event ) {
        case 1:
          // Event 1 carries one Device, whose name@address line is appended to the running text.
          msg = new StringBuffer().append(msg).append(((Device)data).name).append('@').append(((Device)data).address).append('\n').toString();
          break;

        case 2:
          // Event 2 carries a Device array; msg is replaced by its count, which drops the device
          // lines shown so far.
          msg = new StringBuffer()
            .append("Найдено устройств: ")
            .append(length((Device[])data))
            .append("\nПоиск сервисов...\n")
            .toString();
          break;

        case 3: 
          // Event 3 carries a Service array, and only element 0's device name is reported.
          msg = new StringBuffer()
            .append(msg)
            .append("Найдено: ")
            .append(((Service[])data)[0].device.name)
            .append('\n')
            .toString();
          break;

        case 4:
          // Event 4 stores the list that keyPressed indexes. Each line is prefixed with its index
          // so the digit typed matches the array position. With a null list, only the prompt is
          // shown.
          services = (Service[])data;
          msg = "";
          if ( null != services ) {
            for (int i=0; i<services.length; i++) {
              msg = new StringBuffer().append(msg).append(i).append(" - ").append(services[i].device.name).append('\n').toString();
            }
          }
          msg = new StringBuffer().append(msg).append("Укажите номер сервиса.").toString();
          break;

        case 5:
          // Event 5 carries a Client, which replaces cl.
          cl = (Client)data;
          msg = "Связь установлена?!";
          break;
      }
    }
  }

  
   public void keyPressed() {
      if(state == STATE_FIND) {
         if(services != null) {
            // Only a single digit is read, so at most the first ten services can be chosen. For
            // example, with 2 services, key '3' gives nm=3, and since 3<2 is false the key is
            // ignored.
            if(key>='0'&&key<='9') {
               int nm = key-'0';
               if(nm<length(services)) {
                  msg = "Соединение...";
                  // The state switches only after connect() returns, so later keys go to the
                  // command branch.
                  cl = services[nm].connect();
                  state = STATE_CONNECTED;
                  textAlign(0);
                  msg = MSG_CONNECTED;
               }
            }
         }
      } else if(state == STATE_CONNECTED) {
         // Character keys are matched first; the default branch falls back to keyCode so the arrow
         // keys, which have no character, still send commands. Each write is followed by flush()
         // so the bytes leave right away.
         switch (key) {
            case '0': cl.write(dn0); cl.flush(); msg = MSG_CONNECTED + "\n\ndn0"; break;
            case '1': cl.write(dn1); cl.flush(); msg = MSG_CONNECTED + "\n\ndn1"; break;
            case '2': cl.write(dn2); cl.flush(); msg = MSG_CONNECTED + "\n\ndn2"; break;
            case '3': cl.write(dn3); cl.flush(); msg = MSG_CONNECTED + "\n\ndn3"; break;
            case '4': cl.write(dn4); cl.flush(); msg = MSG_CONNECTED + "\n\ndn4"; break;
            case '5': cl.write(dn5); cl.flush(); msg = MSG_CONNECTED + "\n\ndn5"; break;
            case '6': cl.write(dn6); cl.flush(); msg = MSG_CONNECTED + "\n\ndn6"; break;
            case '7': cl.write(dn7); cl.flush(); msg = MSG_CONNECTED + "\n\ndn7"; break;
            case '8': cl.write(dn8); cl.flush(); msg = MSG_CONNECTED + "\n\ndn8"; break;
            case '9': cl.write(dn9); cl.flush(); msg = MSG_CONNECTED + "\n\ndn9"; break;
            case '*': cl.write(dna); cl.flush(); msg = MSG_CONNECTED + "\n\ndna"; break;
            case '#': cl.write(dns); cl.flush(); msg = MSG_CONNECTED + "\n\ndns"; break;
            default:
               switch (keyCode) {
                  case Canvas.UP: cl.write(dnu); cl.flush(); msg = MSG_CONNECTED + "\n\ndnu"; break;
                  case Canvas.DOWN: cl.write(dnd); cl.flush(); msg = MSG_CONNECTED + "\n\ndnd"; break;
                  case Canvas.LEFT: cl.write(dnl); cl.flush(); msg = MSG_CONNECTED + "\n\ndnl"; break;
                  case Canvas.RIGHT: cl.write(dnr); cl.flush(); msg = MSG_CONNECTED + "\n\ndnr"; break;
                  default: break;
               }
         }
      }
   }
   
   public void keyReleased() {
     // Mirrors keyPressed with the up arrays, so each press command is paired with a release
     // command for the same key. Releases during the search do nothing.
     if(state == STATE_CONNECTED) {
       switch (key) {
          case '0': cl.write(up0); cl.flush(); msg = MSG_CONNECTED + "\n\nup0"; break;
          case '1': cl.write(up1); cl.flush(); msg = MSG_CONNECTED + "\n\nup1"; break;
          case '2': cl.write(up2); cl.flush(); msg = MSG_CONNECTED + "\n\nup2"; break;
          case '3': cl.write(up3); cl.flush(); msg = MSG_CONNECTED + "\n\nup3"; break;
          case '4': cl.write(up4); cl.flush(); msg = MSG_CONNECTED + "\n\nup4"; break;
          case '5': cl.write(up5); cl.flush(); msg = MSG_CONNECTED + "\n\nup5"; break;
          case '6': cl.write(up6); cl.flush(); msg = MSG_CONNECTED + "\n\nup6"; break;
          case '7': cl.write(up7); cl.flush(); msg = MSG_CONNECTED + "\n\nup7"; break;
          case '8': cl.write(up8); cl.flush(); msg = MSG_CONNECTED + "\n\nup8"; break;
          case '9': cl.write(up9); cl.flush(); msg = MSG_CONNECTED + "\n\nup9"; break;
          case '*': cl.write(upa); cl.flush(); msg = MSG_CONNECTED + "\n\nupa"; break;
          case '#': cl.write(ups); cl.flush(); msg = MSG_CONNECTED + "\n\nups"; break;
          default:
               switch (keyCode) {
                  case Canvas.UP: cl.write(upu); cl.flush(); msg = MSG_CONNECTED + "\n\nupu"; break;
                  case Canvas.DOWN: cl.write(upd); cl.flush(); msg = MSG_CONNECTED + "\n\nupd"; break;
                  case Canvas.LEFT: cl.write(upl); cl.flush(); msg = MSG_CONNECTED + "\n\nupl"; break;
                  case Canvas.RIGHT: cl.write(upr); cl.flush(); msg = MSG_CONNECTED + "\n\nupr"; break;
                  default: break;
               }
          }
        }
   }
   
   public void softkeyPressed(String label) {
      if(state == STATE_CONNECTED) {
        // Any softkey label sends the same array.
        cl.write(sft); cl.flush(); msg = MSG_CONNECTED + "\n\nsft";
      }
   }
   
   private final void initCommands() {
     // Each of the 33 arrays is 10 bytes long, and bytes 0 to 5 and byte 9 are identical in all of
     // them. Bytes 6 and 7 are one fixed pair for every dn array, another for every up array, and
     // a third for sft. Byte 8 is different for each key within a group, which is the only thing
     // that tells the keys apart.
     dn0 = new byte[10];
     dn0[0]=8; dn0[1]=0; dn0[2]=(byte)0x80; dn0[3]=9; dn0[4]=0;
     dn0[5]=4; dn0[6]=100; dn0[7]=110; dn0[8]=48; dn0[9]=0;
     dn1 = new byte[10];
     dn1[0]=8; dn1[1]=0; dn1[2]=(byte)0x80; dn1[3]=9; dn1[4]=0;
     dn1[5]=4; dn1[6]=100; dn1[7]=110; dn1[8]=49; dn1[9]=0;
     dn2 = new byte[10];
     dn2[0]=8; dn2[1]=0; dn2[2]=(byte)0x80; dn2[3]=9; dn2[4]=0;
     dn2[5]=4; dn2[6]=100; dn2[7]=110; dn2[8]=50; dn2[9]=0;
     dn3 = new byte[10];
     dn3[0]=8; dn3[1]=0; dn3[2]=(byte)0x80; dn3[3]=9; dn3[4]=0;
     dn3[5]=4; dn3[6]=100; dn3[7]=110; dn3[8]=51; dn3[9]=0;
     dn4 = new byte[10];
     dn4[0]=8; dn4[1]=0; dn4[2]=(byte)0x80; dn4[3]=9; dn4[4]=0;
     dn4[5]=4; dn4[6]=100; dn4[7]=110; dn4[8]=52; dn4[9]=0;
     dn5 = new byte[10];
     dn5[0]=8; dn5[1]=0; dn5[2]=(byte)0x80; dn5[3]=9; dn5[4]=0;
     dn5[5]=4; dn5[6]=100; dn5[7]=110; dn5[8]=53; dn5[9]=0;
     dn6 = new byte[10];
     dn6[0]=8; dn6[1]=0; dn6[2]=(byte)0x80; dn6[3]=9; dn6[4]=0;
     dn6[5]=4; dn6[6]=100; dn6[7]=110; dn6[8]=54; dn6[9]=0;
     dn7 = new byte[10];
     dn7[0]=8; dn7[1]=0; dn7[2]=(byte)0x80; dn7[3]=9; dn7[4]=0;
     dn7[5]=4; dn7[6]=100; dn7[7]=110; dn7[8]=55; dn7[9]=0;
     dn8 = new byte[10];
     dn8[0]=8; dn8[1]=0; dn8[2]=(byte)0x80; dn8[3]=9; dn8[4]=0;
     dn8[5]=4; dn8[6]=100; dn8[7]=110; dn8[8]=56; dn8[9]=0;
     dn9 = new byte[10];
     dn9[0]=8; dn9[1]=0; dn9[2]=(byte)0x80; dn9[3]=9; dn9[4]=0;
     dn9[5]=4; dn9[6]=100; dn9[7]=110; dn9[8]=57; dn9[9]=0;
     dna = new byte[10];
     dna[0]=8; dna[1]=0; dna[2]=(byte)0x80; dna[3]=9; dna[4]=0;
     dna[5]=4; dna[6]=100; dna[7]=110; dna[8]=97; dna[9]=0;
     dns = new byte[10];
     dns[0]=8; dns[1]=0; dns[2]=(byte)0x80; dns[3]=9; dns[4]=0;
     dns[5]=4; dns[6]=100; dns[7]=110; dns[8]=115; dns[9]=0;
     dnu = new byte[10];
     dnu[0]=8; dnu[1]=0; dnu[2]=(byte)0x80; dnu[3]=9; dnu[4]=0;
     dnu[5]=4; dnu[6]=100; dnu[7]=110; dnu[8]=117; dnu[9]=0;
     dnd = new byte[10];
     dnd[0]=8; dnd[1]=0; dnd[2]=(byte)0x80; dnd[3]=9; dnd[4]=0;
     dnd[5]=4; dnd[6]=100; dnd[7]=110; dnd[8]=100; dnd[9]=0;
     dnr = new byte[10];
     dnr[0]=8; dnr[1]=0; dnr[2]=(byte)0x80; dnr[3]=9; dnr[4]=0;
     dnr[5]=4; dnr[6]=100; dnr[7]=110; dnr[8]=114; dnr[9]=0;
     dnl = new byte[10];
     dnl[0]=8; dnl[1]=0; dnl[2]=(byte)0x80; dnl[3]=9; dnl[4]=0;
     dnl[5]=4; dnl[6]=100; dnl[7]=110; dnl[8]=108; dnl[9]=0;
     // The up arrays share the dn header bytes and keep the same byte 8 per key; only bytes 6 and
     // 7 differ from the press arrays.
     up0 = new byte[10];
     up0[0]=8; up0[1]=0; up0[2]=(byte)0x80; up0[3]=9; up0[4]=0;
     up0[5]=4; up0[6]=117; up0[7]=112; up0[8]=48; up0[9]=0;
     up1 = new byte[10];
     up1[0]=8; up1[1]=0; up1[2]=(byte)0x80; up1[3]=9; up1[4]=0;
     up1[5]=4; up1[6]=117; up1[7]=112; up1[8]=49; up1[9]=0;
     up2 = new byte[10];
     up2[0]=8; up2[1]=0; up2[2]=(byte)0x80; up2[3]=9; up2[4]=0;
     up2[5]=4; up2[6]=117; up2[7]=112; up2[8]=50; up2[9]=0;
     up3 = new byte[10];
     up3[0]=8; up3[1]=0; up3[2]=(byte)0x80; up3[3]=9; up3[4]=0;
     up3[5]=4; up3[6]=117; up3[7]=112; up3[8]=51; up3[9]=0;
     up4 = new byte[10];
     up4[0]=8; up4[1]=0; up4[2]=(byte)0x80; up4[3]=9; up4[4]=0;
     up4[5]=4; up4[6]=117; up4[7]=112; up4[8]=52; up4[9]=0;
     up5 = new byte[10];
     up5[0]=8; up5[1]=0; up5[2]=(byte)0x80; up5[3]=9; up5[4]=0;
     up5[5]=4; up5[6]=117; up5[7]=112; up5[8]=53; up5[9]=0;
     up6 = new byte[10];
     up6[0]=8; up6[1]=0; up6[2]=(byte)0x80; up6[3]=9; up6[4]=0;
     up6[5]=4; up6[6]=117; up6[7]=112; up6[8]=54; up6[9]=0;
     up7 = new byte[10];
     up7[0]=8; up7[1]=0; up7[2]=(byte)0x80; up7[3]=9; up7[4]=0;
     up7[5]=4; up7[6]=117; up7[7]=112; up7[8]=55; up7[9]=0;
     up8 = new byte[10];
     up8[0]=8; up8[1]=0; up8[2]=(byte)0x80; up8[3]=9; up8[4]=0;
     up8[5]=4; up8[6]=117; up8[7]=112; up8[8]=56; up8[9]=0;
     up9 = new byte[10];
     up9[0]=8; up9[1]=0; up9[2]=(byte)0x80; up9[3]=9; up9[4]=0;
     up9[5]=4; up9[6]=117; up9[7]=112; up9[8]=57; up9[9]=0;
     upa = new byte[10];
     upa[0]=8; upa[1]=0; upa[2]=(byte)0x80; upa[3]=9; upa[4]=0;
     upa[5]=4; upa[6]=117; upa[7]=112; upa[8]=97; upa[9]=0;
     ups = new byte[10];
     ups[0]=8; ups[1]=0; ups[2]=(byte)0x80; ups[3]=9; ups[4]=0;
     ups[5]=4; ups[6]=117; ups[7]=112; ups[8]=115; ups[9]=0;
     upu = new byte[10];
     upu[0]=8; upu[1]=0; upu[2]=(byte)0x80; upu[3]=9; upu[4]=0;
     upu[5]=4; upu[6]=117; upu[7]=112; upu[8]=117; upu[9]=0;
     upd = new byte[10];
     upd[0]=8; upd[1]=0; upd[2]=(byte)0x80; upd[3]=9; upd[4]=0;
     upd[5]=4; upd[6]=117; upd[7]=112; upd[8]=100; upd[9]=0;
     upr = new byte[10];
     upr[0]=8; upr[1]=0; upr[2]=(byte)0x80; upr[3]=9; upr[4]=0;
     upr[5]=4; upr[6]=117; upr[7]=112; upr[8]=114; upr[9]=0;
     upl = new byte[10];
     upl[0]=8; upl[1]=0; upl[2]=(byte)0x80; upl[3]=9; upl[4]=0;
     upl[5]=4; upl[6]=117; upl[7]=112; upl[8]=108; upl[9]=0;
     // sft differs from every other array in bytes 6 to 8.
     sft = new byte[10];
     sft[0]=8; sft[1]=0; sft[2]=(byte)0x80; sft[3]=9; sft[4]=0;
     sft[5]=4; sft[6]=115; sft[7]=102; sft[8]=116; sft[9]=0;
   }
   
}
