/*
 * Base callback type for native audio events. The no-argument constructor connects the new native
 * object as a director, so subclasses such as AudioRenderer receive the calls in Java. The base
 * methods only forward to native code, and the ownership flag decides whether delete frees the
 * native object.
 */
package com.velrora.sdk.jni;

public class IAudioCallback {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public IAudioCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IAudioCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VelroraSDKJNI.delete_IAudioCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete only zeroes the address and frees nothing.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Tells the native side about the ownership change as well as updating the local flag.
    VelroraSDKJNI.IAudioCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VelroraSDKJNI.IAudioCallback_change_ownership(this, swigCPtr, true);
  }

  public void onAudioSample(ByteBuffer soundBuffer) {
    VelroraSDKJNI.IAudioCallback_onAudioSample(swigCPtr, this, ByteBuffer.getCPtr(soundBuffer), soundBuffer);
  }

  public void onAudioPause() {
    VelroraSDKJNI.IAudioCallback_onAudioPause(swigCPtr, this);
  }

  public void onAudioRestart() {
    VelroraSDKJNI.IAudioCallback_onAudioRestart(swigCPtr, this);
  }

  public void onAudioStop() {
    VelroraSDKJNI.IAudioCallback_onAudioStop(swigCPtr, this);
  }

  public IAudioCallback() {
    this(VelroraSDKJNI.new_IAudioCallback(), true);
    VelroraSDKJNI.IAudioCallback_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
