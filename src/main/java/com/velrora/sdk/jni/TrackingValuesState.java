/*
 * Java mirror of a native tracking-state enumeration. The first constant reads its integer from
 * native code, and each later one takes the previous value plus one through the SwigNext counter.
 * swigToEnum maps a native integer back to a constant.
 */
package com.velrora.sdk.jni;

public enum TrackingValuesState {
  TrackingValuesStateNotTracking(VelroraSDKJNI.TrackingValuesStateNotTracking_get()),
  TrackingValuesStateLost,
  TrackingValuesStateExtrapolated,
  TrackingValuesStateFound,
  TrackingValuesStateTracking;

  public final int swigValue() {
    return swigValue;
  }

  public static TrackingValuesState swigToEnum(int swigValue) {
    TrackingValuesState[] swigValues = TrackingValuesState.class.getEnumConstants();
    // Fast path when a value equals its constant's position: if the first value is 0, then 2 maps
    // straight to index 2. Otherwise it scans all constants, and an unmatched value throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TrackingValuesState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TrackingValuesState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TrackingValuesState() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TrackingValuesState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TrackingValuesState(TrackingValuesState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
