package com.calrero;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part: its call log, SMS store and contacts, each a provider that answers with the
 * rows a run gives it. Contacts are matched on the number the app looks up.
 */
public class PhoneRows extends ContentProvider {

	private String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	/** Rows of number, cached name and date, newest first as the call log orders them. */
	public static PhoneRows callLog() {
		return register("call_log", CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.DATE);
	}

	/** Rows of address and date. */
	public static PhoneRows sms() {
		return register("sms", "address", "date");
	}

	/** Rows of number, display name and phone type. */
	public static PhoneRows contacts() {
		return register("com.android.contacts", PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME,
				PhoneLookup.TYPE);
	}

	private static PhoneRows register(String authority, String... columns) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		PhoneRows provider = Robolectric.buildContentProvider(PhoneRows.class).create(info).get();
		provider.columns = columns;
		return provider;
	}

	public PhoneRows row(Object... values) {
		rows.add(values);
		return this;
	}

	/** Whether every cursor this provider answered with has been closed. */
	public boolean allClosed() {
		for (Cursor cursor : cursors) {
			if (!cursor.isClosed()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(columns);
		cursors.add(cursor);
		for (Object[] row : rows) {
			if (selectionArgs == null || row[0].equals(selectionArgs[0])) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
