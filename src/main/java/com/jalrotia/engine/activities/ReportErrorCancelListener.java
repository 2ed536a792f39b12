/*
 * Cancel handler for the report-unavailable dialog. It adds no action of its own, so pressing
 * Cancel just closes the dialog.
 */
package com.jalrotia.engine.activities;

import android.content.DialogInterface;

final class ReportErrorCancelListener implements DialogInterface.OnClickListener {
	final DisplayReport report;

	ReportErrorCancelListener(DisplayReport report) {
		this.report = report;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
