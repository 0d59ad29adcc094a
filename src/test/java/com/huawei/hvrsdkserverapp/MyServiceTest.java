/*
 * Builds the service under Robolectric and then polls its private stringFromJNI method by
 * reflection until it returns "started" or five seconds pass, since the state need not be
 * "started" right after create; it also checks that binding returns no binder.
 */
package com.huawei.hvrsdkserverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The server app's service hands its context to the native server and starts it. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    @Test
    public void createStartsTheNativeServerWithTheServiceContext() throws Exception {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        Method state = MyService.class.getDeclaredMethod("stringFromJNI");
        state.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        // Polling every 10 ms lets a slow start pass within the deadline, and the assertion after
        // the loop still fails if the deadline runs out first.
        while (!"started".equals(state.invoke(service)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("started", state.invoke(service));
        assertNull(service.onBind(new Intent()));
        // onDestroy stops the native server and then exits the process: it is not run here.
    }
}
