/*
 * Builds one package-list row from a PackageResult. It inflates package_view into this layout,
 * sets the icon, and fills in the name, severity, permission count and finding count. Text is
 * white for flagged results and dark grey otherwise, and unflagged names get a "(Removed)" prefix.
 * The shown severity is recomputed from the findings and written back into the PackageResult.
 */
package com.jalrotia.engine.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.Severity;
import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

final class PackageView extends LinearLayout {
	/**
	 * Starts false and is not changed by this constructor.
	 */
	public boolean selected;
	final PackageListAdapter adapter;

	public PackageView(final PackageListAdapter packageListAdapter, Context context, PackageResult packageResult) {
		super(context);
		this.selected = false;
		this.adapter = packageListAdapter;
		final int unflaggedColor = Color.DKGRAY;
		final int flaggedColor = Color.WHITE;
		View.inflate(context, R.layout.package_view, this);
		int textColor;
		if (!packageResult.flagged) {
			textColor = unflaggedColor;
		}
		else {
			textColor = flaggedColor;
		}
		final ImageView iconView = (ImageView)this.findViewById(R.id.ivAppIcon);
		// LayoutParams sizes are in pixels, so the icon is 72 by 72 pixels.
		iconView.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
		// Reads the icon from a PNG named after the package inside AppContext.iconDir. If that
		// file is missing, the error is printed and no image is set; only a null iconDir uses the
		// bundled default icon.
		if (AppContext.iconDir != null) {
			try {
				final File file = new File(AppContext.iconDir, packageResult.packageName + ".png");
				final FileInputStream fileInputStream = new FileInputStream(file);
				iconView.setImageDrawable(Drawable.createFromStream(fileInputStream, ""));
				fileInputStream.close();
			}
			catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
		else {
			iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.def_app_icon));
		}
		final TextView appNameCaption = (TextView)this.findViewById(R.id.tvAppNameCmt);
		appNameCaption.setTextColor(textColor);
		final TextView appNameText = (TextView)this.findViewById(R.id.tvAppName);
		appNameText.setTextColor(textColor);
		if (!packageResult.flagged) {
			appNameText.setText("(Removed)" + packageResult.appName);
		}
		else {
			appNameText.setText(packageResult.appName);
		}
		final TextView severityCaption = (TextView)this.findViewById(R.id.tvSeverityCmt);
		severityCaption.setTextColor(textColor);
		final TextView severityText = (TextView)this.findViewById(R.id.tvSeverity);
		severityText.setTextColor(textColor);
		// Starts at INFO and takes any finding whose ordinal is larger, keeping the first of equal
		// ones. With no findings the result stays INFO.
		Severity severity = Severity.INFO;
		final Iterator<Detection> iterator = packageResult.findings.iterator();
		while (iterator.hasNext()) {
			final Detection detection = iterator.next();
			if (detection.severity.ordinal() > severity.ordinal()) {
				severity = detection.severity;
			}
		}
		// Writes back into the shared PackageResult, so any later comparator that reads severity
		// sees this value.
		packageResult.severity = severity;
		switch (packageResult.severity) {
		case HIGH:
			severityText.setTextColor(Color.RED);
			break;
		case MEDIUM:
			// Orange-red for MEDIUM, between the red of HIGH and the green of LOW.
			severityText.setTextColor(Color.rgb(255, 69, 0));
			break;
		case LOW:
			severityText.setTextColor(Color.GREEN);
			break;
		case INFO:
			severityText.setTextColor(Color.WHITE);
			break;
		}
        severityText.setText(packageResult.severity.toString());
        final TextView permissionsCaption = (TextView)this.findViewById(R.id.tvPermissionsCmt);
        permissionsCaption.setTextColor(textColor);
        final TextView permissionsText = (TextView)this.findViewById(R.id.tvPermissions);
        permissionsText.setTextColor(textColor);
        // Shows the number of permissions held in the result, not their names.
        permissionsText.setText(Integer.toString(packageResult.permissions.size()));
        final TextView threatsCaption = (TextView)this.findViewById(R.id.tvThreatsCmt);
        threatsCaption.setTextColor(textColor);
        final TextView threatsText = (TextView)this.findViewById(R.id.tvThreats);
        threatsText.setTextColor(textColor);
        threatsText.setText(Integer.toString(packageResult.findings.size()));
	}
}
