/*
 * Stands in for Mobile Processing's Bluetooth library (processing.bluetooth.Device): a device found.
 */
package processing.bluetooth;

import java.io.IOException;
import javax.bluetooth.RemoteDevice;

public class Device {
  
  public String name;
  public String address;
  RemoteDevice remote;
  
  Device(RemoteDevice remote) {
    this.remote = remote;
    address = remote.getBluetoothAddress();
    try {
      name = remote.getFriendlyName(false);
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
