/*
 * Java handle to a native correspondence that pairs an observed 2D point with a reference 3D
 * point; every call passes the stored native address to VelroraSDKJNI. Objects built by the public
 * constructors own their native memory, which delete frees once and finalize frees as a fallback.
 */
package com.velrora.sdk.jni;

public class Correspondence2D3D {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public Correspondence2D3D(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Correspondence2D3D obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only when this handle owns it, then zeroes the address so later calls do
   * nothing; synchronized so finalize and an explicit call cannot both free it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_Correspondence2D3D(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Correspondence2D3D() {
    this(VelroraSDKJNI.new_Correspondence2D3D__SWIG_0(), true);
  }

  public Correspondence2D3D(float observed_x, float observed_y, float reference_x, float reference_y, float reference_z) {
    this(VelroraSDKJNI.new_Correspondence2D3D__SWIG_1(observed_x, observed_y, reference_x, reference_y, reference_z), true);
  }

  public Correspondence2D3D(Vector2d observed, Vector3d reference) {
    this(VelroraSDKJNI.new_Correspondence2D3D__SWIG_2(Vector2d.getCPtr(observed), observed, Vector3d.getCPtr(reference), reference), true);
  }

  public void setObservedPoint(Vector2d value) {
    VelroraSDKJNI.Correspondence2D3D_observedPoint_set(swigCPtr, this, Vector2d.getCPtr(value), value);
  }

  public Vector2d getObservedPoint() {
    long cPtr = VelroraSDKJNI.Correspondence2D3D_observedPoint_get(swigCPtr, this);
    // The returned vector is built with ownership false, so deleting it leaves the
    // correspondence's native memory untouched; address 0 yields null.
    return (cPtr == 0) ? null : new Vector2d(cPtr, false);
  }

  public void setReferencePoint(Vector3d value) {
    VelroraSDKJNI.Correspondence2D3D_referencePoint_set(swigCPtr, this, Vector3d.getCPtr(value), value);
  }

  public Vector3d getReferencePoint() {
    long cPtr = VelroraSDKJNI.Correspondence2D3D_referencePoint_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Vector3d(cPtr, false);
  }

}
