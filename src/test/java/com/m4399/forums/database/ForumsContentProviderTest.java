/*
 * Runs the app's ContentResolver under Robolectric and checks two things. A row inserted through
 * the topic-read table's URI must come back from a query on that same URI. A URI that names no
 * table, or a table URI with an id path appended, must be refused with IllegalArgumentException.
 */
package com.m4399.forums.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.database.tables.TopicReadTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest's provider (authority 4399Forums): one URI per registered table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class ForumsContentProviderTest {

    @Test
    public void rowInsertedThroughATableUriIsReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = new TopicReadTable().getContentUri();
        // insert answers the new row's URI, so null would mean the provider stored nothing. The
        // query below reads user_id 7 and expects topic id 42, so buildValues takes the user id
        // first and the topic id second.
        assertNotNull(resolver.insert(uri, TopicReadTable.buildValues(7, 42)));
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = resolver.query(uri, null, "user_id = ?", new String[] {"7"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, TopicReadTable.getTopicId(cursor));
        }
    }

    @Test
    public void uriOfNoRegisteredTableIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            resolver.query(Uri.parse("content://4399Forums/no_such_table"), null, null, null, null);
            // This fail() is reached only if the query returned instead of throwing. The empty
            // catch below is the passing path.
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A row id path such as /5 on a valid table URI is refused as well, so the provider
            // does not match id paths.
            resolver.query(Uri.withAppendedPath(new TopicReadTable().getContentUri(), "5"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
