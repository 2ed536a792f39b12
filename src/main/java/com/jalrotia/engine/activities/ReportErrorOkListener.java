/*
 * Ok handler for the report-unavailable dialog. It adds no action of its own, so pressing Ok just
 * closes the dialog.
 */
package com.jalrotia.engine.activities;

import android.content.DialogInterface;

final class ReportErrorOkListener implements DialogInterface.OnClickListener {
	final DisplayReport report;

	ReportErrorOkListener(DisplayReport report) {
		this.report = report;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
