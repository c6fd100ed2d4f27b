/*
 * Stand-in for the LEGO NXT brick, a device: on BlueCove's emulated radio it offers the serial port
 * service (0x1101), accepts connections one after another and prints each packet that it receives,
 * decoded from its bytes, as the brick reads it: a 2-byte little-endian length, then the command.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class NXTBrick {
  
  public static void main(String[] args) throws IOException {
    serve(System.out);
  }
  
  /**
   * Prints a MessageWrite (opcode 0x09) as its mailbox and the text before the message's closing zero,
   * any other command as its bytes.
   */
  static void serve(PrintStream out) throws IOException {
    StreamConnectionNotifier server = (StreamConnectionNotifier)Connector.open("btspp://localhost:1101;name=NXT");
    while (true) {
      StreamConnection connection = server.acceptAndOpen();
      out.println("connected");
      DataInputStream in = connection.openDataInputStream();
      try {
        while (true) {
          byte[] packet = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
          in.readFully(packet);
          // Unlike the brick, this never sends a reply, even when byte 0 lacks the no-reply bit
          // 0x80.
          if (packet.length > 4 && (packet[0] & 0x7F) == 0 && packet[1] == 9) {
            int end = 4;
            while (end < packet.length && packet[end] != 0) {
              end++;
            }
            out.println("mailbox " + packet[2] + ": " + new String(packet, 4, end - 4, "US-ASCII"));
          } else {
            StringBuffer bytes = new StringBuffer("command:");
            for (int i = 0; i < packet.length; i++) {
              bytes.append(' ').append(Integer.toHexString(packet[i] & 0xFF));
            }
            out.println(bytes);
          }
        }
      } catch (IOException e) {
        out.println("connection ended");
      }
      in.close();
      connection.close();
    }
  }
}
