// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * The native entry points of the JNI wrappers. There is no native library here, so the native
 * ones throw UnsatisfiedLinkError if called; the enum bases and IAudioCallback (the base of
 * AudioRenderer) have plain Java bodies so that they work without it.
 */
public class VelroraSDKJNI
{
	private static long sNextAudioCallback = 1;

	// Enum bases
	public static int TrackingValuesStateNotTracking_get()
	{
		return 0;
	}

	public static int VSSIdle_get()
	{
		return 0;
	}

	// IAudioCallback: a handle of its own for each callback; the audio calls of the base class do
	// nothing (AudioRenderer overrides them).
	public static synchronized long new_IAudioCallback()
	{
		return sNextAudioCallback++;
	}

	public static void delete_IAudioCallback(long jarg1)
	{
	}

	/**
	 * In SWIG-generated wrappers this native call ties the C++ director object to the Java
	 * instance, so that native code can call the Java object's overridden methods; in this stub it
	 * does nothing.
	 */
	public static void IAudioCallback_director_connect(IAudioCallback self, long cptr, boolean mem_own, boolean weak_global)
	{
	}

	public static void IAudioCallback_change_ownership(IAudioCallback self, long cptr, boolean take_or_release)
	{
	}

	public static void IAudioCallback_onAudioSample(long jarg1, IAudioCallback jarg1_, long jarg2, ByteBuffer jarg2_)
	{
	}

	public static void IAudioCallback_onAudioPause(long jarg1, IAudioCallback jarg1_)
	{
	}

	public static void IAudioCallback_onAudioRestart(long jarg1, IAudioCallback jarg1_)
	{
	}

	public static void IAudioCallback_onAudioStop(long jarg1, IAudioCallback jarg1_)
	{
	}

	// Pose
	public final static native long new_Pose__SWIG_0();
	public final static native long new_Pose__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7, float jarg8, int jarg9, String jarg10);
	public final static native long new_Pose__SWIG_2(long jarg1, Pose jarg1_);
	public final static native void delete_Pose(long jarg1);
	public final static native boolean Pose_isLost(long jarg1, Pose jarg1_);
	public final static native boolean Pose_isDetected(long jarg1, Pose jarg1_);
	public final static native void Pose_translation_set(long jarg1, Pose jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long Pose_translation_get(long jarg1, Pose jarg1_);
	public final static native void Pose_rotation_set(long jarg1, Pose jarg1_, long jarg2, Vector4d jarg2_);
	public final static native long Pose_rotation_get(long jarg1, Pose jarg1_);
	public final static native void Pose_llaCoordinate_set(long jarg1, Pose jarg1_, long jarg2, LLACoordinate jarg2_);
	public final static native long Pose_llaCoordinate_get(long jarg1, Pose jarg1_);
	public final static native void Pose_quality_set(long jarg1, Pose jarg1_, float jarg2);
	public final static native float Pose_quality_get(long jarg1, Pose jarg1_);
	public final static native void Pose_timeElapsed_set(long jarg1, Pose jarg1_, double jarg2);
	public final static native double Pose_timeElapsed_get(long jarg1, Pose jarg1_);
	public final static native void Pose_cosID_set(long jarg1, Pose jarg1_, int jarg2);
	public final static native int Pose_cosID_get(long jarg1, Pose jarg1_);
	public final static native void Pose_cosName_set(long jarg1, Pose jarg1_, String jarg2);
	public final static native String Pose_cosName_get(long jarg1, Pose jarg1_);
	public final static native void Pose_additionalValues_set(long jarg1, Pose jarg1_, String jarg2);
	public final static native String Pose_additionalValues_get(long jarg1, Pose jarg1_);

	// PoseVector
	public final static native long new_PoseVector__SWIG_0();
	public final static native long new_PoseVector__SWIG_1(long jarg1);
	public final static native void delete_PoseVector(long jarg1);
	public final static native long PoseVector_size(long jarg1, PoseVector jarg1_);
	public final static native long PoseVector_capacity(long jarg1, PoseVector jarg1_);
	public final static native void PoseVector_reserve(long jarg1, PoseVector jarg1_, long jarg2);
	public final static native boolean PoseVector_isEmpty(long jarg1, PoseVector jarg1_);
	public final static native void PoseVector_clear(long jarg1, PoseVector jarg1_);
	public final static native void PoseVector_add(long jarg1, PoseVector jarg1_, long jarg2, Pose jarg2_);
	public final static native long PoseVector_get(long jarg1, PoseVector jarg1_, int jarg2);
	public final static native void PoseVector_set(long jarg1, PoseVector jarg1_, int jarg2, long jarg3, Pose jarg3_);

	// Correspondence2D3D
	public final static native long new_Correspondence2D3D__SWIG_0();
	public final static native long new_Correspondence2D3D__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4, float jarg5);
	public final static native long new_Correspondence2D3D__SWIG_2(long jarg1, Vector2d jarg1_, long jarg2, Vector3d jarg2_);
	public final static native void delete_Correspondence2D3D(long jarg1);
	public final static native void Correspondence2D3D_observedPoint_set(long jarg1, Correspondence2D3D jarg1_, long jarg2, Vector2d jarg2_);
	public final static native long Correspondence2D3D_observedPoint_get(long jarg1, Correspondence2D3D jarg1_);
	public final static native void Correspondence2D3D_referencePoint_set(long jarg1, Correspondence2D3D jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long Correspondence2D3D_referencePoint_get(long jarg1, Correspondence2D3D jarg1_);

	// IBillboardGroup
	public final static native void delete_IBillboardGroup(long jarg1);
	public final static native boolean IBillboardGroup_addBillboard(long jarg1, IBillboardGroup jarg1_, long jarg2, IGeometry jarg2_);
	public final static native boolean IBillboardGroup_removeBillboard(long jarg1, IBillboardGroup jarg1_, long jarg2, IGeometry jarg2_);
	public final static native void IBillboardGroup_setViewCompressionValues(long jarg1, IBillboardGroup jarg1_, float jarg2, float jarg3);
	public final static native void IBillboardGroup_setDistanceWeightFactor(long jarg1, IBillboardGroup jarg1_, int jarg2);
	public final static native void IBillboardGroup_setBillboardExpandFactors__SWIG_0(long jarg1, IBillboardGroup jarg1_, float jarg2, int jarg3, int jarg4);
	public final static native void IBillboardGroup_setBillboardExpandFactors__SWIG_1(long jarg1, IBillboardGroup jarg1_, float jarg2, int jarg3);
}
