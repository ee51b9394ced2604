/*
 * Covers the helpers that have no screen: XML text lookup, the per-type message cache, and the
 * null results both network tasks give when the server is stopped. As set up in AppTestCase,
 * network tasks run at once on the calling thread, and idle() delivers their postExecute
 * callbacks.
 */
package com.vallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.Environment;

import com.vallavia.db.DatabaseHelper;
import com.vallavia.http.DownLoadAPK;
import com.vallavia.http.RequestTask;
import com.vallavia.setting.AnalysisXML;

import java.io.File;

import org.junit.Test;

public class RulesTest extends AppTestCase {

	@Test
	public void analysisXmlGivesAnElementsTextOrNull() {
		// code has text; url is empty and so yields an empty string; status is absent; and a reply
		// that isn't XML gives null instead of throwing.
		String xml = "<response><code>0</code><url></url></response>";
		assertEquals("0", AnalysisXML.parseResponseXML(xml, "code"));
		assertEquals("", AnalysisXML.parseResponseXML(xml, "url"));
		assertNull(AnalysisXML.parseResponseXML(xml, "status"));
		assertNull(AnalysisXML.parseResponseXML("ERR1", "status"));
	}

	@Test
	public void databaseHelperUpdatesTheRowOfItsTypeOnly() {
		DatabaseHelper database = new DatabaseHelper(app, DatabaseHelper.DATA_MSG_DB, null);
		// Inserts two rows of different types and then updates one; the other keeps its text, and
		// a type that was never inserted has no row.
		database.insert(DatabaseHelper.TYPE_AD_MSG, DatabaseHelper.MSG_VERSION, "old");
		database.insert(DatabaseHelper.TYPE_RELATED_MSG, DatabaseHelper.MSG_VERSION, "other");
		database.update(DatabaseHelper.TYPE_AD_MSG, DatabaseHelper.MSG_VERSION, "new");
		Cursor cursor = database.getCursor(DatabaseHelper.TYPE_AD_MSG);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("new", cursor.getString(cursor.getColumnIndex("string")));
		cursor = database.getCursor(DatabaseHelper.TYPE_RELATED_MSG);
		cursor.moveToFirst();
		assertEquals("other", cursor.getString(cursor.getColumnIndex("string")));
		assertEquals(0, database.getCursor(DatabaseHelper.TYPE_SYS_MSG).getCount());
	}

	@Test
	public void requestAndDownloadGiveNullWhenTheServerIsDown() {
		// The server is stopped before the requests, so both connection attempts fail with an
		// IOException.
		server.stop();
		// Both slots start non-null, so a null in each at the end proves that each callback ran
		// with a failure result.
		String[] results = { "", "" };
		new RequestTask(app, Common.getMsgPath(), "<data/>", "POST", result -> results[0] = result).execute();
		new DownLoadAPK(app, Common.iServerAddress + "yaloe-update.apk", result -> results[1] = result, process -> {
		}).execute();
		idle();
		assertNull(results[0]);
		assertNull(results[1]);
		// A failed download leaves no APK file behind.
		assertFalse(new File(Environment.getExternalStorageDirectory(), Common.iAPKName).exists());
	}
}
