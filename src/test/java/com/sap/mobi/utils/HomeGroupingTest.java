/*
 * Runs the Utility grouping helpers over four sample documents written through
 * SampleDocsTableAdapter, with no connection set. Each result, flattened by rows(), is compared
 * with the expected run of headers and document names. setUp prepares the app's storage before
 * writing: it sets a device id, runs the application upgrade and creates the documents' provider.
 * tearDown closes the database helper singleton. The samples differ in name case, leading digit,
 * age and author, so each grouping has something to split.
 */
package com.sap.mobi.utils;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.GroupedGridViewItem;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.SampleDocsTableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grouping of the home screen (BrowseTabFragment.bindNewData), here on the sample documents
 * that show while no connection is open, in the list view (one document a row).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupingTest {

    /**
     * Seconds in a day, since sample dates are given in seconds: now is currentTimeMillis divided
     * by 1000.
     */
    private static final long DAY = 24 * 3600;

    private MobiContext app;
    private FrameLayout container;

    @Before
    public void setUp() {
        app = (MobiContext) RuntimeEnvironment.getApplication();
        app.setConnDtl(null);
        // A device has an id, which keys the app's storage; the app's first start makes the vault.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // getInstance(app) comes first; the static performUpgrade that follows takes no context of
        // its own.
        ApplicationUpdate.getInstance(app);
        ApplicationUpdate.performUpgrade();
        // the documents' content provider, created with the process on a device
        app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
        container = new FrameLayout(app);
        long now = System.currentTimeMillis() / 1000;
        SampleDocsTableAdapter samples = new SampleDocsTableAdapter(app);
        // Removes any sample rows already stored before writing the four that every test expects.
        samples.deleteSampledocs();
        samples.createSampledocs("S1", 1, "Sales", (double) now, "Ann", "");
        // At 400 days back, S2 falls in the older date group. S3, one second back, stays in
        // today's group.
        samples.createSampledocs("S2", 7, "stock", (double) (now - 400 * DAY), "Bob", "");
        samples.createSampledocs("S3", 21, "2024 plan", (double) (now - 1), "Ann", "");
        // The null author puts S4 under the unknown-author header.
        samples.createSampledocs("S4", 1, "Staff", (double) (now - 401 * DAY), null, "");
    }

    @After
    public void tearDown() {
        // Closes the singleton database helper so the next test opens it afresh.
        MobiDbHelper.getInstance(app).close();
    }

    @Test
    public void byTitleUnderTheInitialAndInBothOrders() {
        // "stock" sits under the "S" header, so grouping takes the initial without regard to case.
        // "2024 plan" starts with a digit and goes under "#", which comes first. The third
        // argument picks the order: true here, false in the next call, which reverses both the
        // headers and the rows within them.
        assertEquals(Arrays.asList("#", "2024 plan", "S", "Sales", "Staff", "stock"),
                rows(Utility.buildGroupGridViewItemListByTitle(container, false, true, -1, null, null)));
        assertEquals(Arrays.asList("S", "stock", "Staff", "Sales", "#", "2024 plan"),
                rows(Utility.buildGroupGridViewItemListByTitle(container, false, false, -1, null, null)));
    }

    @Test
    public void byDateFromTodayAndEmptyGroupsLeftOut() {
        // Today's group holds S1 and S3 and the older group holds S2 and S4, newest first in each.
        // Date groups between them have no documents and yield no header.
        assertEquals(Arrays.asList(app.getString(R.string.group_date_today), "Sales", "2024 plan",
                app.getString(R.string.group_date_older), "stock", "Staff"),
                rows(Utility.buildGroupGridViewItemListByDate(container, false, true, -1, null)));
    }

    @Test
    public void byAuthorAndTypeWithTheSearchText() {
        // The search "s" keeps "Staff", whose only s is a capital, so matching ignores case. It
        // drops "2024 plan", which leaves that author's group with Sales alone.
        assertEquals(Arrays.asList("Ann", "Sales", "Bob", "stock", app.getString(R.string.group_unknown_author), "Staff"),
                rows(Utility.buildGroupGridViewItemListByAuthor(container, false, true, -1, "s")));
        // Dashboard before Report
        assertEquals(Arrays.asList(app.getString(R.string.dashboard_type), "stock",
                app.getString(R.string.webi_type), "Sales", "Staff"),
                rows(Utility.buildGroupGridViewItemListByType(container, false, true, -1, "s")));
    }

    /** Headers as their text, document rows as the names they hold (one a row in the list view). */
    private static List<String> rows(List<GroupedGridViewItem> items) {
        List<String> rows = new ArrayList<String>();
        for (GroupedGridViewItem item : items) {
            if (item.getType() == GroupedGridViewItem.TYPE_HEADER) {
                rows.add(item.getHeader());
            } else {
                // Every document item must hold exactly one document, as a list-view row does; an
                // item packing several fails the test.
                assertEquals(1, item.getDocCount());
                for (DocumentDetail document : item.getDocDetailList()) {
                    rows.add(document.getName());
                }
            }
        }
        return rows;
    }
}
