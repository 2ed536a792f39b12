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

/**
 * One row of the package list: icon, name, highest severity, permission count and finding count
 * for a single PackageResult.
 */
final class PackageView extends LinearLayout {
	public boolean selected;
	final PackageListAdapter adapter;

	public PackageView(final PackageListAdapter packageListAdapter, Context context, PackageResult packageResult) {
		super(context);
		this.selected = false;
		this.adapter = packageListAdapter;
		// Text colour for rows that are not flagged (dark grey); n2 is white for flagged rows.
		final int n = Color.DKGRAY;
		final int n2 = Color.WHITE;
		View.inflate(context, R.layout.package_view, this);
		int n3;
		if (!packageResult.flagged) {
			n3 = n;
		}
		else {
			n3 = n2;
		}
		final ImageView imageView = (ImageView)this.findViewById(R.id.ivAppIcon);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
		// Without an icon directory the bundled default icon is shown; with one, a missing or
		// unreadable file leaves the icon empty and is only logged.
		if (AppContext.iconDir != null) {
			try {
				final File file = new File(AppContext.iconDir, packageResult.packageName + ".png");
				final FileInputStream fileInputStream = new FileInputStream(file);
				imageView.setImageDrawable(Drawable.createFromStream(fileInputStream, ""));
				// The stream is not closed if decoding throws, because close is skipped on that
				// path.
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
			imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.def_app_icon));
		}
		final TextView textView = (TextView)this.findViewById(R.id.tvAppNameCmt);
		textView.setTextColor(n3);
		final TextView textView2 = (TextView)this.findViewById(R.id.tvAppName);
		textView2.setTextColor(n3);
		if (!packageResult.flagged) {
			// The "(Removed)" prefix has no separating space, so "Maps" becomes "(Removed)Maps".
			textView2.setText(("(Removed)" + packageResult.appName));
		}
		else {
			textView2.setText(packageResult.appName);
		}
		final TextView textView3 = (TextView)this.findViewById(R.id.tvSeverityCmt);
		textView3.setTextColor(n3);
		final TextView textView4 = (TextView)this.findViewById(R.id.tvSeverity);
		textView4.setTextColor(n3);
		// Starts at INFO, so an empty findings list reports INFO. This relies on INFO having the
		// lowest ordinal and HIGH the highest.
		Severity severity = Severity.INFO;
		final Iterator<Detection> iterator = packageResult.findings.iterator();
		while (iterator.hasNext()) {
			final Detection detection = iterator.next();
			if (detection.severity.ordinal() > severity.ordinal()) {
				severity = detection.severity;
			}
		}
		// Writes the computed severity back into the shared result, so the severity comparators in
		// DisplayReport see it only after this row has been built.
		packageResult.severity = severity;
		switch (packageResult.severity) {
		case HIGH:
			textView4.setTextColor(Color.RED);
			break;
		case MEDIUM:
			textView4.setTextColor(Color.rgb(255, 69, 0));
			break;
		case LOW:
			textView4.setTextColor(Color.GREEN);
			break;
		case INFO:
			textView4.setTextColor(Color.WHITE);
			break;
		}
        textView4.setText(packageResult.severity.toString());
        final TextView textView5 = (TextView)this.findViewById(R.id.tvPermissionsCmt);
        textView5.setTextColor(n3);
        final TextView textView6 = (TextView)this.findViewById(R.id.tvPermissions);
        textView6.setTextColor(n3);
        textView6.setText(Integer.toString(packageResult.permissions.size()));
        final TextView textView7 = (TextView)this.findViewById(R.id.tvThreatsCmt);
        textView7.setTextColor(n3);
        final TextView textView8 = (TextView)this.findViewById(R.id.tvThreats);
        textView8.setTextColor(n3);
        textView8.setText(Integer.toString(packageResult.findings.size()));
	}
}
