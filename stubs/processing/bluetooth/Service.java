/*
 * Stands in for Mobile Processing's Bluetooth library (processing.bluetooth.Service): a service found on
 * a device.
 */
package processing.bluetooth;

import java.io.IOException;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class Service {
  
  public Device device;
  Bluetooth bt;
  String url;
  
  Service(Bluetooth bt, Device device, ServiceRecord record) {
    this.bt = bt;
    this.device = device;
    url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
  }
  
  /**
   * Opens the service's btspp connection and hands the Client to the sketch as event 5.
   */
  public Client connect() {
    try {
      bt.client = new Client((StreamConnection)Connector.open(url));
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
    bt.parent.libraryEvent(bt, 5, bt.client);
    return bt.client;
  }
}
