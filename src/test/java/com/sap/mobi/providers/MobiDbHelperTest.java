/*
 * Checks that the first-start upgrade creates the database, and that a connection saved through
 * ConnectionDbAdapter can still be read after the shared helper has closed it. The device id and
 * the upgrade must come before any database call, because that step provides the database key.
 */
package com.sap.mobi.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobiDbHelperTest {

    @Test
    public void createsTheDatabaseAndKeepsASavedConnectionOverAReopen() {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (the first app password); Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the first start: the data vault and the database key
        ApplicationUpdate.getInstance(app);
        ApplicationUpdate.performUpgrade();
        Cursor authTypes = MobiDbHelper.getInstance(app).getMyWritableDatabase()
                .rawQuery("SELECT * FROM AuthTypes", null);
        // A newly created database already holds 4 AuthTypes rows.
        assertEquals(4, authTypes.getCount());
        authTypes.close();

        BOEConnection connection = new BOEConnection();
        connection.setType(1);
        connection.setName("Sales");
        connection.setMobServer("http://localhost:8080/MobileBIService");
        connection.setCms("localhost:6400");
        // createConnection returns the new row's id, and the test reads it back by that id.
        int id = new ConnectionDbAdapter(app).createConnection(connection);
        assertTrue(id > 0);

        // Closing the shared helper makes fetchConnection open the database again, so the read
        // below comes from a fresh handle.
        MobiDbHelper.getInstance(app).close();

        BaseConnection back = new ConnectionDbAdapter(app).fetchConnection(id);
        assertEquals("Sales", back.getName());
        // The cast holds because a row saved with type 1 comes back as a BOEConnection, with its
        // CMS field kept.
        assertEquals("localhost:6400", ((BOEConnection) back).getCms());
    }
}
