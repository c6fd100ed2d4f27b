/*
 * Stands in for Mobile Processing's Bluetooth library (processing.bluetooth.Client): an open btspp
 * connection. Its methods throw no checked exception, since the sketch catches none.
 */
package processing.bluetooth;

import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.StreamConnection;

public class Client {
  
  StreamConnection connection;
  OutputStream out;
  
  Client(StreamConnection connection) throws IOException {
    this.connection = connection;
    out = connection.openOutputStream();
  }
  
  public void write(byte[] data) {
    try {
      out.write(data);
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }
  
  public void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }
  
  void close() {
    try {
      out.close();
      connection.close();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
