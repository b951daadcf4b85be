package com.sap.mobi.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModiDataDbProviderTest {

    @Test
    public void sampleDocumentsComeBackThroughTheProviderSortedByName() {
        Application app = RuntimeEnvironment.getApplication();
        SampleDocsTableAdapter samples = new SampleDocsTableAdapter(app);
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
