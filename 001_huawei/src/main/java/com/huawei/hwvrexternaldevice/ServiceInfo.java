/*
 * Plain mutable holder whose three fields start null until a caller sets them.
 */
package com.huawei.hwvrexternaldevice;

/**
 * Where a device service lives and which AIDL interface it speaks.
 */
public class ServiceInfo {
    public String packageName = null;
    public String serviceName = null;
    public String interfaceClassName = null;
}
