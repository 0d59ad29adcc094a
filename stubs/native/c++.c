/*
 * Stand-in for libc++ (the C++ runtime that MyService loads before its native part). The native
 * stand-ins are plain C, so it is empty.
 */
