/*
 * Builds, entirely in code, the detail view for one scanned package: a header with its icon and
 * app name, its overall severity, each finding with its own severity, each requested permission
 * with its description, and a row of Ignore and Remove buttons. Everything is filled once in the
 * constructor from the PackageResult. Each button carries that result in its tag, which
 * TrustClickListener and RemoveClickListener read back on click. Those listeners reach the hosting
 * PackageScan and Context through the scan and context fields, so both must stay set for the
 * buttons to work.
 */
package com.jalrotia.engine.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.engine.scanner.Permission;
import com.jalrotia.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class ReportItemView extends LinearLayout {
   
	public ReportItemView(PackageScan packageScan, Context context, PackageResult item) {
		super(context);
		this.scan = packageScan;
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	   	// The row sits inside a list, so it takes AbsListView layout params. It fills the list's
	   	// width and wraps the height of its content.
	   	AbsListView.LayoutParams listItemParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	   	setLayoutParams(listItemParams);
		
		// details page
		final LayoutParams detailItemLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// This one params object is shared by every row added below, so changing it changes the
		// margins of all of them.
		detailItemLayoutParams.setMargins(1, 1, 1, 1);
		
		LinearLayout appDetailsRowLayout = new LinearLayout(context);
		appDetailsRowLayout.setBackgroundResource(R.drawable.gradient_bg);
		appDetailsRowLayout.setPadding(20, 20, 0, 20);
		appDetailsRowLayout.setLayoutParams(detailItemLayoutParams);
		appDetailsRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView iconView = new ImageView(context);
	    // The icon is a fixed 72 by 72 pixels.
	    LayoutParams imageParams = new LayoutParams(72, 72);
		Drawable icon = null;
		// Without an icon directory the bundled default icon is used. Otherwise the icon is read
		// from a file named after the package, e.g. com.example.app.png inside iconDir.
		if (AppContext.iconDir == null) {
			icon = this.context.getResources().getDrawable(R.drawable.def_app_icon);
		    iconView.setImageDrawable(icon);
		} else {
			File imgFile = new File(AppContext.iconDir, 
					                item.packageName + ".png");
			// If the file is missing or cannot be read, the exception is only printed and the
			// ImageView stays empty; the default icon is not used as a fallback here.
			try {
				FileInputStream is = new FileInputStream(imgFile);
				iconView.setImageDrawable(Drawable.createFromStream(is, ""));
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    appDetailsRowLayout.addView(iconView, imageParams);
	    
	    TextView appNameLabel = new TextView(context);
	    appNameLabel.setPadding(10, 0, 0, 0);
		appNameLabel.setText(item.appName);
		appNameLabel.setTextSize(25);
		appNameLabel.setTextColor(getResources().getColor(R.color.white));
		
	    appDetailsRowLayout.addView(appNameLabel);
	    
		addView(appDetailsRowLayout, detailItemLayoutParams);
		
		// severity rating
		LinearLayout severityRowLayout = new LinearLayout(context);
		severityRowLayout.setLayoutParams(detailItemLayoutParams);
		severityRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView severityLabel = new TextView(context);
		severityLabel.setText("Severity: ");
		severityLabel.setTextSize(20);
		severityLabel.setTextColor(getResources().getColor(R.color.white));
		severityRowLayout.addView(severityLabel);
		
		TextView severityText = new TextView(context);
		// item.severity must be non-null, because both toString and the switch below dereference
		// it.
		severityText.setText(item.severity.toString());
		severityText.setTextSize(14);
		// Colours by severity: HIGH is red, MEDIUM is orange-red (255, 69, 0), LOW is green and
		// INFO is white. Any other value keeps the TextView's default colour.
		switch(item.severity) {
			case HIGH:
				severityText.setTextColor(Color.RED);
				break;
			case MEDIUM:
				severityText.setTextColor(Color.rgb(255, 69, 0));
				break;
			case LOW:
				severityText.setTextColor(Color.GREEN);
				break;
			case INFO:
				severityText.setTextColor(Color.WHITE);
				break;
		}
		severityRowLayout.addView(severityText);
		
		addView(severityRowLayout, detailItemLayoutParams);
		
		TextView findingsLabel = new TextView(context);
		findingsLabel.setText("Findings: ");
		findingsLabel.setTextSize(20);
		findingsLabel.setTextColor(getResources().getColor(R.color.white));
		addView(findingsLabel);
		
		// findings details layout
		LinearLayout findingsDetailsLayout = new LinearLayout(context);
		findingsDetailsLayout.setLayoutParams(detailItemLayoutParams);
		findingsDetailsLayout.setOrientation(LinearLayout.VERTICAL);
		findingsDetailsLayout.setPadding(10, 0, 0, 0);
		
		// An empty findings list shows a single placeholder line instead of per-finding rows.
		if(item.findings.size() == 0) {
			LinearLayout permissionDetailRow = new LinearLayout(context);
			permissionDetailRow.setLayoutParams(detailItemLayoutParams);
			permissionDetailRow.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView permissionDescription = new TextView(context);
			permissionDescription.setTextColor(Color.WHITE);
			permissionDescription.setText("No potential risks identified");
			
			findingsDetailsLayout.addView(permissionDescription);
		} else {
			// Each finding adds a name line and its own severity row, coloured with the same
			// mapping as the overall severity.
			for(int x = 0;x < item.findings.size();x++) {
				Detection detection = item.findings.get(x);
				
				LinearLayout findingDetailRow = new LinearLayout(context);
				findingDetailRow.setLayoutParams(detailItemLayoutParams);
				findingDetailRow.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView findingName = new TextView(context);
				findingName.setTextColor(Color.WHITE);
				findingName.setText("Finding: " + detection.name);
				findingsDetailsLayout.addView(findingName);
				
				// severity rating
				severityRowLayout = new LinearLayout(context);
				severityRowLayout.setLayoutParams(detailItemLayoutParams);
				severityRowLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				severityLabel = new TextView(context);
				severityLabel.setText("Severity: ");
				severityLabel.setTextSize(14);
				severityLabel.setTextColor(Color.WHITE);
				severityRowLayout.addView(severityLabel);
				
				severityText = new TextView(context);
				severityText.setText(detection.severity.toString());
				severityText.setTextSize(14);
				switch(detection.severity) {
					case HIGH:
						severityText.setTextColor(Color.RED);
						break;
					case MEDIUM:
						severityText.setTextColor(Color.rgb(255, 69, 0));
						break;
					case LOW:
						severityText.setTextColor(Color.GREEN);
						break;
					case INFO:
						severityText.setTextColor(Color.WHITE);
						break;
				}
				severityRowLayout.addView(severityText);
				
				findingsDetailsLayout.addView(severityRowLayout, detailItemLayoutParams);
				
				// A 16-pixel blank spacer goes between consecutive entries but not after the last
				// one. For example, with 3 findings, spacers follow indices 0 and 1 only.
				if(x + 1 != item.findings.size()) {
					findingsDetailsLayout.addView(new View(context), new ViewGroup.LayoutParams(
		                    ViewGroup.LayoutParams.FILL_PARENT, 16));
				}
			}
		}
		
		addView(findingsDetailsLayout);
		
		TextView permissionsLabel = new TextView(context);
		permissionsLabel.setText("Permissions: ");
		permissionsLabel.setTextSize(20);
		permissionsLabel.setTextColor(getResources().getColor(R.color.white));
		addView(permissionsLabel);
		
		// permissions details layout
		LinearLayout permissionsDetailsLayout = new LinearLayout(context);
		permissionsDetailsLayout.setLayoutParams(detailItemLayoutParams);
		permissionsDetailsLayout.setOrientation(LinearLayout.VERTICAL);
		permissionsDetailsLayout.setPadding(10, 0, 0, 0);
		
		// Each permission adds two rows, its short name and then its description. The same spacer
		// rule applies between permissions.
		for(int x = 0;x < item.permissions.size();x++) {
			Permission permission = item.permissions.get(x);
			
			LinearLayout permissionDetailRow = new LinearLayout(context);
			permissionDetailRow.setLayoutParams(detailItemLayoutParams);
			permissionDetailRow.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView permissionName = new TextView(context);
			permissionName.setTextColor(Color.WHITE);
			String tempPermissionName = permission.permissionName;
			// Only the text after the last dot is shown, so android.permission.INTERNET becomes
			// INTERNET. With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name.
			// Only a name whose last dot is at index 0 takes the else branch and keeps that
			// leading dot.
			int lastIndexOf = tempPermissionName.lastIndexOf('.');
			StringBuilder sb = new StringBuilder();
			if(lastIndexOf != 0) {
				sb.append(tempPermissionName.substring(lastIndexOf + 1));
			} else sb.append(permission.permissionName);
			sb.append(' ');
			permissionName.setText(sb.toString());
			permissionDetailRow.addView(permissionName);
			permissionsDetailsLayout.addView(permissionDetailRow, detailItemLayoutParams);
			
			permissionDetailRow = new LinearLayout(context);
			permissionDetailRow.setLayoutParams(detailItemLayoutParams);
			permissionDetailRow.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView permissionDescription = new TextView(context);
			permissionDescription.setTextColor(Color.WHITE);
			permissionDescription.setText(permission.description);
			permissionDetailRow.addView(permissionDescription);
			permissionsDetailsLayout.addView(permissionDetailRow, detailItemLayoutParams);
			
			if(x + 1 != item.permissions.size()) {
				permissionsDetailsLayout.addView(new View(context), new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.FILL_PARENT, 16));
			}
		}
		addView(permissionsDetailsLayout);
		
		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setLayoutParams(detailItemLayoutParams);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		
		// The tag holds the PackageResult so the click listener knows which package this row is
		// for.
		Button trustButton = new Button(context);
		trustButton.setTag(item);
		trustButton.setText("Ignore");
		trustButton.setBackgroundResource(R.drawable.gold_button_selector);
		trustButton.setPadding(10, 10, 10, 10);
		// Ignore is wired only for flagged results. For the others the button is made INVISIBLE,
		// which still keeps its space in the row.
		if(item.flagged) {
			trustButton.setOnClickListener(new TrustClickListener(this));
		} else {
			trustButton.setVisibility(View.INVISIBLE);
		}
		buttonRow.addView(trustButton);
		
		Button removeButton = new Button(context);
		removeButton.setTag(item);
		removeButton.setText("Remove");
		removeButton.setBackgroundResource(R.drawable.gold_button_selector);
		removeButton.setPadding(10, 10, 10, 10);
		// Remove follows the same flagged rule, so both buttons are either active or hidden
		// together.
		if(item.flagged) {
			removeButton.setOnClickListener(new RemoveClickListener(this));
		} else {
			removeButton.setVisibility(View.INVISIBLE);
		}
		buttonRow.addView(removeButton);
		
		addView(buttonRow, detailItemLayoutParams);
	}
	
	/**
	 * The hosting scan screen. The trust and remove listeners finish it after they act.
	 */
	final PackageScan scan;
	
	/**
	 * The context the row was built with. RemoveClickListener casts it to Activity to launch the
	 * uninstall screen.
	 */
	Context context;
}
