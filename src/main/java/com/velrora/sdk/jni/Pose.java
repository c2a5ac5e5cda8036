/*
 * Java handle to a native pose record that holds translation, rotation, an LLA coordinate,
 * quality, elapsed time, coordinate system id and name, and a free-form string. Scalar and string
 * fields cross JNI by value on each get or set. Vector fields come back as non-owning wrappers
 * around the native addresses their getters return. The public constructors yield an owning
 * handle, which delete or finalize frees once.
 */
package com.velrora.sdk.jni;

/**
 * Represents a pose (position and rotation) of a coordinate system (COS).
 *
 * The additionalValues string may specify additional information about the pose.
 */
public class Pose {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public Pose(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Pose obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_Pose(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Pose() {
    this(VelroraSDKJNI.new_Pose__SWIG_0(), true);
  }

  /**
   * Takes the translation in _tx to _tz, the four rotation components in _q1 to _q4, then quality,
   * coordinate system id and name.
   */
  public Pose(float _tx, float _ty, float _tz, float _q1, float _q2, float _q3, float _q4, float qual, int _cosID, String _cosName) {
    this(VelroraSDKJNI.new_Pose__SWIG_1(_tx, _ty, _tz, _q1, _q2, _q3, _q4, qual, _cosID, _cosName), true);
  }

  /**
   * Both state queries run in native code on every call; nothing is cached on the Java side.
   */
  public boolean isLost() {
    return VelroraSDKJNI.Pose_isLost(swigCPtr, this);
  }

  public boolean isDetected() {
    return VelroraSDKJNI.Pose_isDetected(swigCPtr, this);
  }

  public void setTranslation(Vector3d value) {
    VelroraSDKJNI.Pose_translation_set(swigCPtr, this, Vector3d.getCPtr(value), value);
  }

  public Vector3d getTranslation() {
    long cPtr = VelroraSDKJNI.Pose_translation_get(swigCPtr, this);
    // Returns null when the native getter yields address 0. Otherwise the wrapper does not own the
    // vector, so deleting it frees nothing.
    return (cPtr == 0) ? null : new Vector3d(cPtr, false);
  }

  public void setRotation(Vector4d value) {
    VelroraSDKJNI.Pose_rotation_set(swigCPtr, this, Vector4d.getCPtr(value), value);
  }

  public Vector4d getRotation() {
    long cPtr = VelroraSDKJNI.Pose_rotation_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Vector4d(cPtr, false);
  }

  public void setLlaCoordinate(LLACoordinate value) {
    VelroraSDKJNI.Pose_llaCoordinate_set(swigCPtr, this, LLACoordinate.getCPtr(value), value);
  }

  public LLACoordinate getLlaCoordinate() {
    long cPtr = VelroraSDKJNI.Pose_llaCoordinate_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LLACoordinate(cPtr, false);
  }

  public void setQuality(float value) {
    VelroraSDKJNI.Pose_quality_set(swigCPtr, this, value);
  }

  public float getQuality() {
    return VelroraSDKJNI.Pose_quality_get(swigCPtr, this);
  }

  public void setTimeElapsed(double value) {
    VelroraSDKJNI.Pose_timeElapsed_set(swigCPtr, this, value);
  }

  public double getTimeElapsed() {
    return VelroraSDKJNI.Pose_timeElapsed_get(swigCPtr, this);
  }

  public void setCosID(int value) {
    VelroraSDKJNI.Pose_cosID_set(swigCPtr, this, value);
  }

  public int getCosID() {
    return VelroraSDKJNI.Pose_cosID_get(swigCPtr, this);
  }

  public void setCosName(String value) {
    VelroraSDKJNI.Pose_cosName_set(swigCPtr, this, value);
  }

  public String getCosName() {
    return VelroraSDKJNI.Pose_cosName_get(swigCPtr, this);
  }

  public void setAdditionalValues(String value) {
    VelroraSDKJNI.Pose_additionalValues_set(swigCPtr, this, value);
  }

  public String getAdditionalValues() {
    return VelroraSDKJNI.Pose_additionalValues_get(swigCPtr, this);
  }

  public Pose(Pose other) {
    // Copy constructor: native code builds a new pose from other, and this handle owns the copy.
    this(VelroraSDKJNI.new_Pose__SWIG_2(Pose.getCPtr(other), other), true);
  }

}
