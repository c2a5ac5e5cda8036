package com.velrora.sdk.jni;

// Opaque wrapper for a pointer to a native std::map<double, velrora::Vector3d>
public class SWIGTYPE_p_std__mapT_double_velrora__Vector3d_t {
  /**
   * Raw native pointer with no ownership flag, delete or finalizer, so this wrapper never frees
   * the map. futureUse is ignored.
   */
  private long swigCPtr;

  public SWIGTYPE_p_std__mapT_double_velrora__Vector3d_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__mapT_double_velrora__Vector3d_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__mapT_double_velrora__Vector3d_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
