/*
 * Saves an installation id into a newly created local database and reads it back unchanged.
 */
package com.calvevan.lslx.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDbHelperTest {

    @Test
    public void installationIdIsSavedAndReadBackOnAFreshDatabase() {
        // Each Robolectric test gets a new application, so this database starts empty.
        LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication(), "localdata.db", null, 1);
        db.saveInstallationId("install-1");
        assertEquals("install-1", db.getInstallationId());
    }
}
