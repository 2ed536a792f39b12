/*
 * Scan progress screen. onStart starts a ProgressTicker that drives updateHandler, looks up the
 * labels and the bar, and broadcasts ACTION_SCAN_READY. showScanComplete writes the final
 * processed and queued counts from ScannerService, opens DisplayReport on ReportManager.lastReport
 * and closes this screen. The pause/resume and cancel buttons get PauseClickListener and
 * StopClickListener.
 */
package com.jalrotia.engine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.lite.R;

public class ScanProgressBar extends Activity {
	ProgressBar progressBar;
	TextView scanningLabel;
	TextView totalPackagesLabel;
  TextView packageNameLabel;
  TextView scannedCountLabel;
  TextView threatCountLabel;
	TextView statusLabel;
  /**
   * A new ticker is made and started on every onStart.
   */
  ProgressTicker progressUpdater;
  /**
   * Reset to false on every onStart.
   */
  Boolean paused;
  Button pauseResumeButton;
  Button cancelButton;
  /**
   * Handler bound to this activity; the ticker posts its updates through it.
   */
  final Handler updateHandler = new ProgressHandler(this);

// Shows the final counts and opens the report of the finished scan
static void showScanComplete(ScanProgressBar bar) {
	// "%-4d" left-justifies in four columns, so 7 shows as "7   ", while "%4d" right-justifies it
	// as "   7".
	bar.scannedCountLabel.setText(String.format("%-4d", Integer.valueOf(ScannerService.processedCount)));
	bar.totalPackagesLabel.setText(String.format("%4d", Integer.valueOf(ScannerService.queuedCount)));
	bar.scanningLabel.setText("Scan Complete");
	Intent intent = new Intent(bar, DisplayReport.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// Needs ReportManager.lastReport to be set by the time the scan completes.
	intent.putExtra("RPT", ReportManager.lastReport.path);
	bar.startActivity(intent);
	bar.finish();
}

@Override
public void onBackPressed() {
	super.onBackPressed();
}

public void onClickCancel(View view) {

}

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.scan_progress);

	// Listeners are attached once here; onStart looks up the same button again.
	pauseResumeButton = (Button)findViewById(R.id.btnPauseResume);
	pauseResumeButton.setOnClickListener(new PauseClickListener(this));
	cancelButton = (Button)findViewById(R.id.btnCancel);
	cancelButton.setOnClickListener(new StopClickListener(this));
  Logger.log("SCANNER_PROGRESS","Starting ProgressBar");
}

@Override
protected void onPause() {
	super.onPause();
}

@Override
protected void onResume() {
	super.onResume();
}

@Override
protected void onStart() {
	super.onStart();
  progressUpdater = new ProgressTicker(this, updateHandler);
  progressUpdater.start();
  paused = false;
	totalPackagesLabel = (TextView)findViewById(R.id.textViewTotalPackagesToScan);
	packageNameLabel = (TextView)findViewById(R.id.textViewPackageName);
	scannedCountLabel = (TextView)findViewById(R.id.textViewPackagesScanned);
	threatCountLabel = (TextView)findViewById(R.id.tvThreatsDetected);
	statusLabel = (TextView)findViewById(R.id.tvStatusUpdate);
	scanningLabel = (TextView)findViewById(R.id.tvScanning);
	progressBar = (ProgressBar)findViewById(R.id.progressbarExtract);
	pauseResumeButton = (Button)findViewById(R.id.btnPauseResume);
	// Sent each time the screen starts, in addition to the broadcast that LocatePackages sends in
	// non-interactive mode.
	Intent myIntent = new Intent(ScannerService.ACTION_SCAN_READY);
	sendBroadcast(myIntent);
}
}
