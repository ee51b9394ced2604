/*
 * Static helpers that delete Android call-log entries through the ContentResolver.
 */
package com.vallavia;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog;

public class PhoneUtilsFunction {
	
	public static boolean deleteCallLogByNumber(Context pContext, String pNumber) {
		ContentResolver _ContentResolver = pContext.getContentResolver();
		boolean _Result = false;
		if (pNumber == null || !(pNumber.length() > 0)) {
			return false;
		}
		int deletedRows;
		try {
			// Matches the stored number string exactly; the result is true only if at least one
			// row went, and any exception is printed and yields false.
			deletedRows = _ContentResolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[] { pNumber });
			if (deletedRows > 0) {
				_Result = true;
			} else {
				_Result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return _Result;
	}
	public static boolean clearCallLog(Context pContext) {
		ContentResolver _ContentResolver = pContext.getContentResolver();
		// A null selection deletes every row; true is returned whatever was removed.
		_ContentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
		return true;
	}
}
