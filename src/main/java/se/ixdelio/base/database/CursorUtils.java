/*
 * Reads an int from the cursor's current row, or returns the default when no column has that name.
 */
package se.ixdelio.base.database;

import android.database.Cursor;

public final class CursorUtils {
	public static int getIntOrDefault(Cursor cursor, String columnName, int defaultValue) {	
		int columnIndex = cursor.getColumnIndex(columnName);
		if (columnIndex >= 0)
			return cursor.getInt(columnIndex);
		else
			return defaultValue;
	}
}
