/*
 * Saves a login type, clears it, and checks that reading it afterwards gives the empty string
 * rather than null or the old type.
 */
package com.calvevan.lslx.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoStoreTest {

    @Test
    public void clearedLoginTypeReadsAsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        LoginInfoStore.saveLoginType(context, LoginManager.TYPE_SELF);
        LoginInfoStore.clearLoginType(context);
        assertEquals("", LoginInfoStore.getLoginType(context));
    }
}
