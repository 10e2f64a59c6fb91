// Stand-in for Amazon APS (not served here): a slot of a given size to bid for.
package com.amazon.device.ads;

public class DTBAdSize {
  private final int width;
  private final int height;
  private final String slotUUID;

  public DTBAdSize(int width, int height, String slotUUID) {
    this.width = width;
    this.height = height;
    this.slotUUID = slotUUID;
  }

  int getWidth() {
    return width;
  }

  int getHeight() {
    return height;
  }

  String getSlotUUID() {
    return slotUUID;
  }

  @Override
  public String toString() {
    return width + "x" + height + " (" + slotUUID + ")";
  }
}
