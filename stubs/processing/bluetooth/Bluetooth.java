/*
 * Stands in for Mobile Processing's Bluetooth library (processing.bluetooth.Bluetooth), which no registry
 * serves: only what NXTUnimote calls, on JSR-82 (BlueCove). Events reach the sketch's libraryEvent:
 * 1 a Device found, 2 the inquiry done (Device[]), 3 the services of one device (Service[]),
 * 4 every service found (Service[], or null), 5 a Client connected.
 */
package processing.bluetooth;

import java.util.Vector;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import processing.core.PMIDlet;

public class Bluetooth implements DiscoveryListener {
  
  PMIDlet parent;
  UUID uuid;
  DiscoveryAgent agent;
  Vector devices = new Vector();
  /**
   * Every service found, and those of the device now searched.
   */
  Vector services = new Vector();
  Vector deviceServices = new Vector();
  /**
   * The index in devices of the next device to search, and the running search.
   */
  int next;
  int transID;
  Client client;
  
  public Bluetooth(PMIDlet parent, long uuid) {
    this.parent = parent;
    this.uuid = new UUID(uuid);
  }
  
  /**
   * Starts the inquiry; the service searches follow it, one device after another.
   */
  public void find() {
    try {
      agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
      agent.startInquiry(DiscoveryAgent.GIAC, this);
    } catch (BluetoothStateException e) {
      throw new RuntimeException(e.toString());
    }
  }
  
  /**
   * Cancels the inquiry or service search still running and closes the connection.
   */
  public void stop() {
    agent.cancelInquiry(this);
    agent.cancelServiceSearch(transID);
    if (client != null) {
      client.close();
    }
  }
  
  public void deviceDiscovered(RemoteDevice remote, DeviceClass cod) {
    Device device = new Device(remote);
    devices.addElement(device);
    parent.libraryEvent(this, 1, device);
  }
  
  public void inquiryCompleted(int discType) {
    Device[] found = new Device[devices.size()];
    devices.copyInto(found);
    parent.libraryEvent(this, 2, found);
    if (discType != INQUIRY_TERMINATED) {
      searchNext();
    }
  }
  
  public void servicesDiscovered(int transID, ServiceRecord[] records) {
    for (int i = 0; i < records.length; i++) {
      Service service = new Service(this, (Device)devices.elementAt(next - 1), records[i]);
      deviceServices.addElement(service);
      services.addElement(service);
    }
  }
  
  public void serviceSearchCompleted(int transID, int respCode) {
    if (!deviceServices.isEmpty()) {
      Service[] found = new Service[deviceServices.size()];
      deviceServices.copyInto(found);
      deviceServices.removeAllElements();
      parent.libraryEvent(this, 3, found);
    }
    if (respCode != SERVICE_SEARCH_TERMINATED) {
      searchNext();
    }
  }
  
  /**
   * Searches the next device for the uuid's service, or, when none is left, reports every service found.
   */
  void searchNext() {
    if (next == devices.size()) {
      Service[] found = null;
      if (!services.isEmpty()) {
        found = new Service[services.size()];
        services.copyInto(found);
      }
      parent.libraryEvent(this, 4, found);
      return;
    }
    try {
      transID = agent.searchServices(null, new UUID[] { uuid }, ((Device)devices.elementAt(next++)).remote, this);
    } catch (BluetoothStateException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
