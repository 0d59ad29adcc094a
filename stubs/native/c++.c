/*
 * Stand-in for libc++ (the C++ runtime that MyService loads before its native part). The native
 * stand-ins are plain C, so it is empty. The build copies it as the native SDK's other libraries
 * that a full app bundles (ipcclient, gnustl_shared, vrunityplugin, WalleDev, MobileSensor,
 * WalleAlg, ipcserver).
 */
