package com.sap.mobi.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.sap.mobi.data.ApplicationUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModiDataDbProviderTest {

    @Test
    public void sampleDocumentsComeBackThroughTheProviderSortedByName() {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (the first app password); Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the first start: the data vault and the database key
        ApplicationUpdate.getInstance(app);
        ApplicationUpdate.performUpgrade();
        // as the system does at the app's start, from the manifest (with the app as its context)
        app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
        SampleDocsTableAdapter samples = new SampleDocsTableAdapter(app);
        // the app stores them only into an empty table (HomeActionBarActivity); the database
        // helper is static and keeps an earlier test's rows in this JVM
        samples.deleteSampledocs();
        samples.bulkinsertSampledocs();

        // the adapter asks the content resolver, which hands on to ModiDataDbProvider.query
        Cursor cursor = samples.fetchAllSampledocs(null, null, null);
        assertEquals(3, cursor.getCount());
        String previous = "";
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            assertTrue(previous.compareTo(name) <= 0);
            previous = name;
        }
        cursor.close();
    }
}
