package com.sap.mobi.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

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
        Cursor authTypes = MobiDbHelper.getInstance(app).getMyWritableDatabase()
                .rawQuery("SELECT * FROM AuthTypes", null);
        assertEquals(4, authTypes.getCount());
        authTypes.close();

        BOEConnection connection = new BOEConnection();
        connection.setType(1);
        connection.setName("Sales");
        connection.setMobServer("http://localhost:8080/MobileBIService");
        connection.setCms("localhost:6400");
        int id = new ConnectionDbAdapter(app).createConnection(connection);
        assertTrue(id > 0);

        MobiDbHelper.getInstance(app).close();

        BaseConnection back = new ConnectionDbAdapter(app).fetchConnection(id);
        assertEquals("Sales", back.getName());
        assertEquals("localhost:6400", ((BOEConnection) back).getCms());
    }
}
