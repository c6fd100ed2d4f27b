/*
 * Runs the app and NXTBrick in one process, each on its own emulated BlueCove stack, and checks in
 * name order the found list, the choice by digit, the mailbox messages sent for keys and the
 * softkey, and the close on destroy. All tests share one running app and brick, so each one starts
 * from the state the one before it left. The brick's printed lines collect in brickOutput, and
 * awaitBrick empties it after each match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.bluetooth.LocalDevice;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The app and the brick stand-in, each on a radio of its own, driven through the emulator's display.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NXTUnimoteRemoteTest {
  
  static NXTUnimote sketch;
  /**
   * Written on the brick's thread and polled by the setup thread, hence volatile.
   */
  static volatile String brickName;
  static ByteArrayOutputStream brickOutput = new ByteArrayOutputStream();
  
  @BeforeClass
  public static void startWithBrick() throws Exception {
    EmulatorTestsHelper.startInProcessServer();
    EmulatorTestsHelper.useThreadLocalEmulator();
    // Makes this thread's stack the default, so threads started later without one, such as the
    // app's, use this radio and not the brick's.
    BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    // serve never returns, so it runs on a thread of its own and setup goes on.
    EmulatorTestsHelper.runNewEmulatorStack(() -> {
      try {
        brickName = LocalDevice.getLocalDevice().getFriendlyName();
        NXTBrick.serve(new PrintStream(brickOutput, true));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    while (brickName == null) {
      Thread.sleep(10);
    }
    sketch = NXTUnimoteTest.start();
  }
  
  /**
   * The sketch's service list once the brick is found.
   */
  static String list() {
    return "0 - " + brickName + "\nУкажите номер сервиса.";
  }
  
  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }
  
  /**
   * Presses or releases a key and waits until the sketch has handled it.
   */
  static void key(int code, boolean pressed) throws InterruptedException {
    if (pressed) {
      display().keyPressed(code);
    } else {
      display().keyReleased(code);
    }
    // callSerially queues the countdown behind the key event, so the latch opens only after the
    // sketch has handled the key; if that takes over 10 s, the test fails instead of hanging.
    CountDownLatch handled = new CountDownLatch(1);
    display().getDisplay().callSerially(handled::countDown);
    assertTrue(handled.await(10, TimeUnit.SECONDS));
  }
  
  static void softkey() {
    // Acts as if the first command on the shown screen were chosen; elementAt throws if the sketch
    // has added none.
    display().commandAction(((CommandUI)display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand(), display().getCurrent());
  }
  
  static void awaitBrick(String expected) throws InterruptedException {
    NXTUnimoteTest.await(expected, () -> brickOutput.toString());
    // Emptied so that the next call matches only what the brick prints later.
    brickOutput.reset();
  }
  
  @Test
  public void test1SearchEndsInTheNumberedList() throws InterruptedException {
    NXTUnimoteTest.await(list(), () -> sketch.msg);
  }
  
  @Test
  public void test2SoftkeyWhileSearchingDoesNothing() {
    softkey();
    assertEquals(list(), sketch.msg);
    assertEquals(sketch.STATE_FIND, sketch.state);
  }
  
  @Test
  public void test3DigitPastTheListIsIgnoredAndAListedOneConnects() throws InterruptedException {
    // With one service listed, 5 has no entry.
    key('5', true);
    assertEquals(list(), sketch.msg);
    assertEquals(sketch.STATE_FIND, sketch.state);
    key('0', true);
    assertEquals(sketch.STATE_CONNECTED, sketch.state);
    assertEquals(sketch.MSG_CONNECTED, sketch.msg);
    awaitBrick("connected\n");
  }
  
  @Test
  public void test4PressSendsDnAndReleaseSendsUp() throws InterruptedException {
    key('5', true);
    key('5', false);
    // -1 is no digit, so setKey leaves key at 0; the expected text shows this key sent as u.
    key(-1, true);
    assertEquals("-= NXT =-\n\ndnu", sketch.msg);
    key(-1, false);
    awaitBrick("mailbox 0: dn5\nmailbox 0: up5\nmailbox 0: dnu\nmailbox 0: upu\n");
  }
  
  @Test
  public void test5SoftkeySendsSftWhenConnected() throws InterruptedException {
    softkey();
    awaitBrick("mailbox 0: sft\n");
  }
  
  @Test
  public void test6DestroyClosesTheConnection() throws Exception {
    // PMIDlet.destroyApp ends the frame loop and calls the sketch's destroy; the brick then
    // reports that the stream ended.
    MIDletBridge.getMIDletAccess().destroyApp(true);
    awaitBrick("connection ended\n");
  }
}
