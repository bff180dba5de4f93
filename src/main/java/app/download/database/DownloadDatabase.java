/*
 * Defines the download database, reached through a shared instance from getInstance, with one
 * download table and schema version 3. Its name comes from the DOWNLOAD_DATABASE meta-data entry
 * of the app, falls back to "downloads", and is cached once set. Initialising the tables also
 * stores the table's URI in a static field. Upgrades run one step per version.
 */
package app.download.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import download.database.DownloadTable;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.database.BaseDatabaseAccess;

public class DownloadDatabase extends BaseDatabaseAccess {

	/** Version 1 */
	public final static int VERSION_NAME_1 = 1;

	public final static int VERSION_NAME_2 = 2;
	
	public final static int VERSION_NAME_3 = 3;
	
	@Override
	public int getDatabaseVersion() {
		return VERSION_NAME_3;
	}

	public static Uri DOWNLOAD_CONTENT_URI;

	private static DownloadDatabase instance;

	private String databaseName;

	public static DownloadDatabase getInstance() {
		synchronized (DownloadDatabase.class) {
			if (instance == null) {
				instance = new DownloadDatabase();
			}
			return instance;
		}
	}

	@Override
	public String getDatabaseName() {
		if (TextUtils.isEmpty(databaseName)) {
			Context context = BaseApplication.getApplication();
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai.metaData != null) {
					databaseName = (String) ai.metaData
							.get("DOWNLOAD_DATABASE");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// This fallback also covers a failed package lookup and a missing or empty meta-data
		// entry.
		if (TextUtils.isEmpty(databaseName)) {
			databaseName = "downloads";
		}
		return databaseName;
	}

	@Override
	protected void initTables() {
		DownloadTable table = new DownloadTable();
		// DOWNLOAD_CONTENT_URI stays null until the tables are initialised.
		DOWNLOAD_CONTENT_URI = buidTableUri(table.getTableName());
		mTables.add(table);
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		int version = oldVersion;
		// Upgrades go one version at a time. For example, going from 1 to 3 calls doUpgrade with 1
		// and then with 2.
		while (version < newVersion) {
			doUpgrade(db, version);
			version++;
		}
	}
}
