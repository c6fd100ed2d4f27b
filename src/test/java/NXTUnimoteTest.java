/*
 * Boots the app in headless MicroEmulator with no other device on the emulated radio and checks,
 * in name order, the search message at start and the bare prompt once the search finds nothing.
 */
import static org.junit.Assert.assertEquals;

import com.intel.bluetooth.EmulatorTestsHelper;
import java.util.function.Supplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The app started in MicroEmulator with no brick on the emulated radio.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NXTUnimoteTest {
  
  static NXTUnimote sketch;
  
  @BeforeClass
  public static void startAlone() {
    EmulatorTestsHelper.startInProcessServer();
    sketch = start();
  }
  
  static NXTUnimote start() {
    // With the system class loader, the MIDlet's class is the test's own, so the cast below holds.
    Headless.main(new String[] { "--appclassloader", "system", "NXTUnimote" });
    return (NXTUnimote)MIDletBridge.getCurrentMIDlet();
  }
  
  /**
   * Polls for up to 30 s until actual gives expected.
   */
  static void await(String expected, Supplier<String> actual) throws InterruptedException {
    // 300 tries 100 ms apart give 30 s; the assert after the loop fails with the last value seen.
    for (int i = 0; i < 300 && !expected.equals(actual.get()); i++) {
      Thread.sleep(100);
    }
    assertEquals(expected, actual.get());
  }
  
  @Test
  public void test1StartShowsTheSearchAndSearches() {
    assertEquals("Поиск устройств...\n", sketch.msg);
    assertEquals(sketch.STATE_FIND, sketch.state);
  }
  
  @Test
  public void test2NothingFoundShowsThePromptAlone() throws InterruptedException {
    await("Укажите номер сервиса.", () -> sketch.msg);
  }
}
