/*
 * Thin Java handle over a native billboard group. Each method passes the stored native address and
 * its arguments to VelroraSDKJNI and returns the native result unchanged. getCPtr maps a null
 * group to address 0, and delete frees the native object only when this handle owns it, then
 * zeroes the address.
 */
package com.velrora.sdk.jni;

/**
 * A billboard group is responsible for rendering and arranging a number of billboard geometries.
 */
public class IBillboardGroup {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public IBillboardGroup(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IBillboardGroup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_IBillboardGroup(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean addBillboard(IGeometry billboard) {
    // The billboard is passed both as its native address and as the Java object; a null billboard
    // becomes address 0.
    return VelroraSDKJNI.IBillboardGroup_addBillboard(swigCPtr, this, IGeometry.getCPtr(billboard), billboard);
  }

  public boolean removeBillboard(IGeometry billboard) {
    return VelroraSDKJNI.IBillboardGroup_removeBillboard(swigCPtr, this, IGeometry.getCPtr(billboard), billboard);
  }

  public void setViewCompressionValues(float nearValue, float farValue) {
    VelroraSDKJNI.IBillboardGroup_setViewCompressionValues(swigCPtr, this, nearValue, farValue);
  }

  public void setDistanceWeightFactor(int weight) {
    VelroraSDKJNI.IBillboardGroup_setDistanceWeightFactor(swigCPtr, this, weight);
  }

  public void setBillboardExpandFactors(float expand, int strength, int maxOverlap) {
    VelroraSDKJNI.IBillboardGroup_setBillboardExpandFactors__SWIG_0(swigCPtr, this, expand, strength, maxOverlap);
  }

  /**
   * This two-argument overload reaches a separate native entry point that takes no maxOverlap
   * value.
   */
  public void setBillboardExpandFactors(float expand, int strength) {
    VelroraSDKJNI.IBillboardGroup_setBillboardExpandFactors__SWIG_1(swigCPtr, this, expand, strength);
  }

}
