/*
 * Java mirror of a native visual-search state enumeration. VSSIdle takes its integer from native
 * code, and each of the three later constants is one more than the previous, through the SwigNext
 * counter.
 */
package com.velrora.sdk.jni;

public enum VisualSearchState {
  VSSIdle(VelroraSDKJNI.VSSIdle_get()),
  VSSDeviceMoving,
  VSSServerCommunication,
  VSSValidation;

  public final int swigValue() {
    return swigValue;
  }

  public static VisualSearchState swigToEnum(int swigValue) {
    VisualSearchState[] swigValues = VisualSearchState.class.getEnumConstants();
    // Tries the constant at index swigValue first, then scans all constants, and throws
    // IllegalArgumentException when none match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VisualSearchState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VisualSearchState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private VisualSearchState() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private VisualSearchState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private VisualSearchState(VisualSearchState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
