/*
 * Opens the PackageScan activity for the one PackageResult captured when the row was built, using
 * the owning adapter's context.
 */
package com.jalrotia.engine.adapters;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.activities.PackageScan;
import com.jalrotia.engine.report.PackageResult;

/**
 * Click listener brings up the package scan activity with details of the clicked package
 */
final class PackageClickListener implements View.OnClickListener {
	final PackageListAdapter owner;
	private final PackageResult info;

	PackageClickListener(PackageListAdapter adapter, PackageResult result) {
		super();
		this.owner = adapter;
		this.info = result;
	}

	public void onClick(View arg0) {
		Intent i=new Intent(owner.context, PackageScan.class);
		// CLEAR_TOP reuses a PackageScan already in the task and finishes the activities above it,
		// so no second copy is stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// PackageResult travels as an extra, so it must be Serializable or Parcelable.
		i.putExtra("PACKAGESCAN", info);
		owner.context.startActivity(i);
	}
}
