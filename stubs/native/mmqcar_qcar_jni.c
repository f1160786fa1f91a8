/*
 * Stand-in for libmmqcar_qcar_jni.so, the native part of the Quectel camera SDK that CPCameraUtil
 * loads in its static block. It is empty: the Java stand-ins in stubs/java/com/quectel do the work,
 * and this library only lets System.loadLibrary("mmqcar_qcar_jni") succeed. The Maven build
 * compiles it to target/native/libmmqcar_qcar_jni.so (gcc -shared -fPIC).
 */
