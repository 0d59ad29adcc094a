/*
 * Wraps a Context so getApplicationContext returns this wrapper instead of the base's application.
 */
package com.huawei.vrframework;

import android.content.Context;
import android.content.ContextWrapper;

class WrappedPackageContext extends ContextWrapper {
    WrappedPackageContext(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
