/*
 * Checks each tracker's log tag: "WM-" and a name, abbreviated where needed so that three tags
 * reach exactly 23 characters and none goes past.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackerTagsTest {

  @Test
  public void tagsCarryWorkManagerPrefixAndLengthLimit() {
    assertEquals("WM-BatteryChrgTracker", BatteryChargeTracker.getTag());
    assertEquals("WM-BatteryNotLowTracker", BatteryNotLowTracker.getTag());
    assertEquals("WM-BrdcstRcvrCnstrntTrc", BroadcastReceiverConstraintTracker.getTag());
    assertEquals("WM-ConstraintTracker", ConstraintTracker.getTag());
    assertEquals("WM-StorageNotLowTracker", StorageNotLowTracker.getTag());
  }
}
