/*
 * Java handle to a native growable sequence of Pose records. Every operation runs in native code
 * through the stored address, and the Java side keeps no copy of the elements.
 */
package com.velrora.sdk.jni;

public class PoseVector {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public PoseVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PoseVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_PoseVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PoseVector() {
    this(VelroraSDKJNI.new_PoseVector__SWIG_0(), true);
  }

  public PoseVector(long n) {
    this(VelroraSDKJNI.new_PoseVector__SWIG_1(n), true);
  }

  public long size() {
    return VelroraSDKJNI.PoseVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VelroraSDKJNI.PoseVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VelroraSDKJNI.PoseVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VelroraSDKJNI.PoseVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VelroraSDKJNI.PoseVector_clear(swigCPtr, this);
  }

  public void add(Pose x) {
    // The pose is passed by its native address, so a null pose becomes address 0.
    VelroraSDKJNI.PoseVector_add(swigCPtr, this, Pose.getCPtr(x), x);
  }

  public Pose get(int i) {
    // Unlike the getters on Pose, this does not check the native result for 0. The returned pose
    // is non-owning, so deleting it frees nothing in the sequence.
    return new Pose(VelroraSDKJNI.PoseVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, Pose val) {
    VelroraSDKJNI.PoseVector_set(swigCPtr, this, i, Pose.getCPtr(val), val);
  }

}
