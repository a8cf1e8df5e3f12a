package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat message list (list.db): the debug panel's clear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDataSourceTest {

    @Test
    public void clearEmptiesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        MessageDataSource messages = new MessageDataSource(context);
        messages.open();
        SQLiteDatabase db = new ListDbHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO list (msg) VALUES ('hello')");
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "list"));
        messages.clear();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "list"));
    }
}
