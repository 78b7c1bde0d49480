/*
 * Checks under Robolectric that a report stored through SQLiteHelper reads back unsent, with its
 * fields and image URIs, and that saving it again after setSent(true) changes one row and keeps
 * the flag.
 */
package com.dornenor.guardas.helpers;

import com.dornenor.guardas.model.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void storedReportComesBackUnsentWithItsImagesAndIsMarkedSent() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.addReport(new Report("tok", 7, "17/12/2026 10:00:00", "1234", "600123456", "obs", "1#3#", true, false, 2,
                "true", "false", true, new ArrayList<>(Arrays.asList("content://a", "content://b"))));

        // get(0) only finds the stored report if it is the only row in the table, so the test
        // needs the database empty when it starts.
        Report report = db.getAllReports().get(0);
        assertFalse(report.getSent());
        assertEquals(7, report.getHydId());
        assertEquals("1234", report.getCounter());
        assertEquals("1#3#", report.getTypes());
        assertEquals(2, report.getGroup());
        assertTrue(report.getConnected());
        assertTrue(report.isPending());
        assertEquals(Arrays.asList("content://a", "content://b"), report.getImagesUris());

        report.setSent(true);
        // The update is made with the report read back rather than the one built above, so it
        // carries whatever the database gave it on reading; 1 is the result the test expects
        // before it reads the flag again.
        assertEquals(1, db.updateReport(report));
        assertTrue(db.getAllReports().get(0).getSent());
    }
}
