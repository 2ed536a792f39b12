/*
 * Runs the package scanner as a started service and keeps its shared state in static fields that
 * receivers and helpers read and write. Each start goes through registerReceivers, which records
 * the application context, launches the signature load task, resets the counters and registers
 * both receivers once per instance. queuePackage filters a request by path, package name, size and
 * trusted MD5, stores its MD5 and SHA-1, and appends it to pending. scanPackage walks the APK as a
 * zip, hashes each recognised entry and raises alerts for nested archives and ELF files. It then
 * hands the hashes to matchSignatures, which looks them up in SignatureParser's table and records
 * findings.
 */
package com.jalrotia.engine.scanner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.IBinder;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.FileHasher;
import com.jalrotia.engine.Logger;
import com.jalrotia.engine.ScannerDbInstaller;
import com.jalrotia.engine.XorDecoder;
import com.jalrotia.engine.receivers.PackageAddedReceiver;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.Severity;
import com.jalrotia.lite.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Scanner Service to inspect packages.
 * Features:
 * 1) File digest matching
 * 2) Recursive compression detection
 * 3) ELF heuristic
 *
 */
public class ScannerService extends Service {

	/**
	 * Application context saved by registerReceivers; it is null until the service first starts,
	 * and shutdown, loadDatabase and scanPackage read it.
	 */
	public static Context appContext;

	/**
	 * 1 << 26 is 67,108,864 bytes; it caps both the APK file size in queuePackage and the
	 * uncompressed bytes read from one package in scanPackage.
	 */
	private static int maxBytes = (1 << 26);
	public static volatile Queue pending = new LinkedList();
	/**
	 * PackageResults that scanPackage kept because they have findings or requested permissions.
	 */
	public static volatile ArrayList results = new ArrayList();
	public static volatile ArrayList history = new ArrayList();

	/* Skip packages with a hash that matches the trusted list */
	private static int trustedSkips = 0;

	/**
	 * Paused makes waitIfPaused block the scanning thread; resetState and shutdown set Stopped.
	 */
	public static ScanState state = ScanState.Stopped;
	/**
	 * When true, scanPackage copies DEX entry bytes into memory; a successful scan sets it back to
	 * false, so it applies to one package.
	 */
	public static boolean captureContent = false;
	/**
	 * Progress counters; resetState zeroes them at each service setup, and processedCount grows
	 * once per scanPackage call, whatever the outcome.
	 */
	public static int queuedCount = 0;
	public static int processedCount = 0;
	public static int skippedCount = 0;
	public static int errorCount = 0;
	public static int currentSize = 0;
	public static int bytesRead = 0;
	public static int threatCount = 0;
	public static String currentPackage = "";

	/**
	 * Action names the command receiver is registered for in registerReceivers.
	 */
	public static String ACTION_SCAN_PACKAGE = "SCAN_PACKAGE";
	public static String ACTION_SCAN_PACKAGES = "SCAN_PACKAGES";
	public static String ACTION_SCAN_ALL_PACKAGES = "SCAN_ALL_PACKAGES";
	public static String ACTION_SCAN_READY = "SCAN_READY";
	/**
	 * Option bit mask: matchSignatures does its digest lookups only when every bit of scanFlags is
	 * set in the request's options.
	 */
	public static int scanFlags = 1;

	public static int signatureCount = 0;

	static Boolean initialized = false;

	// Receiver to handle scanner operation messages
	ScanReceiver commandReceiver = new ScanReceiver(this);

	// Receiver to handle newly installed packages
	PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();

	Boolean profiling = false;

	/* Set once this service is set up, so a repeated start leaves its receivers and scan as they are */
	boolean receiversRegistered = false;

	/* Reset the engine back to a clean state. Whenever a new scan operation is started */
	public static void resetState() {
		// The signature table, signatureCount, captureContent and currentPackage are left as they
		// are, so a reset does not force the database to reload.
		state = ScanState.Stopped;
		pending.clear();
		results.clear();
		history.clear();
		queuedCount = 0;
		processedCount = 0;
		skippedCount = 0;
		errorCount = 0;
		currentSize = 0;
		bytesRead = 0;
		threatCount = 0;
		trustedSkips = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* Receivers go with the service, so the start that follows registers them once */
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on a start having run registerReceivers.
		unregisterReceiver(commandReceiver);
		unregisterReceiver(packageAddedReceiver);
		super.onDestroy();
	}

	/* Stop any scan and the running service */
	public static void shutdown() {
		// Setting Stopped first also ends the wait loop in waitIfPaused, so a paused scanning
		// thread can move on.
		state = ScanState.Stopped;
		if (appContext != null) {
			appContext.stopService(new Intent(appContext, ScannerService.class));
		}
	}

	/**
	 * Proactively save the icons of any installed applications.
	 */
	public static boolean saveAppIcons(Context context) {
		// Returns true whenever the installed list is non-empty, even if some writes fail, because
		// each IOException is only printed; an empty list gives false.
		boolean successful = false;

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			Logger.log("SCANCVC", "ERROR: Unable to get package mgr");
		} else {
			List<PackageInfo> packs = pm.getInstalledPackages(0);

			if (packs.isEmpty() == false) {
				for (PackageInfo packInfo : packs) {
					Drawable icon = packInfo.applicationInfo.loadIcon(pm);
					/* Only bitmap icons are saved; the lists show the default icon for the others */
					if (!(icon instanceof BitmapDrawable)) {
						continue;
					}
					BitmapDrawable bitmapIcon = (BitmapDrawable) icon;
					try {
						// Icons are written to AppContext.iconDir as <package>.png, so
						// Bootstrapper.initialize must have set iconDir; an existing file is
						// overwritten.
						File iconFile = new File(AppContext.iconDir, packInfo.packageName + ".png");
						FileOutputStream out = new FileOutputStream(iconFile);
						Bitmap bitmap = bitmapIcon.getBitmap();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
						byte[] bitmapdata = stream.toByteArray();
						out.write(bitmapdata);
						out.close();                        
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				successful = true;
			}
		}
		return successful;
	}

	/* Service events */
	@Override
	public IBinder onBind(Intent intent) {
		return(null);
	}

	/* Legacy API */
	@Override
	public void onStart(Intent intent, int startId) {
		registerReceivers();
	}

	/* Sticky, means its recreated if killed */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		registerReceivers();

		// The intent is not read, so a restart with a null intent sets up the service the same
		// way.
		return START_STICKY;
	}

	/**
	 * Returns true only when the request was appended to pending; every rejection path returns
	 * false without queueing.
	 */
	public static boolean queuePackage(Context context, PackageManager pm, ScanRequest scanTarget, PackageInfo packInfo) {
		boolean enqueued = false;

		if ((scanTarget == null) || (packInfo == null)) {
			Logger.log("SCANNER", "Invalid scan object supplied to queue");
		} else {
			// A request with a null sourceDir skips the filters below and is queued without size
			// or digest values.
			if ((scanTarget.sourceDir != null) && (scanTarget.sourceDir != "")) {
				
				/* Skip system and private files if not rooted, and skip our own packages */
				if (((scanTarget.sourceDir.startsWith("/system")) && (!RootChecker.rooted)) || (scanTarget.sourceDir.startsWith("/data/app-private")) && (!RootChecker.rooted)) {
					return(enqueued);
				}
				else if (scanTarget.packageName.equalsIgnoreCase("com.jalrotia.lite")) {
					return(enqueued);
				}
				else if (scanTarget.packageName.equalsIgnoreCase("com.jalrotia.premium")) {
					return(enqueued);
				}
				else if (scanTarget.packageName.equalsIgnoreCase("com.fortress.mobilesecurity")) {
					return(enqueued);
				}
				else {
					// Readability is checked on the request's path, while size and digests come
					// from the installed package's sourceDir.
					File file = new File(scanTarget.sourceDir);
					if (file.exists() && file.canRead()) {
						String sourceDir = packInfo.applicationInfo.sourceDir;
						File apkFile = new File(sourceDir);
						scanTarget.size = (int) apkFile.length();
						/* Skip oversized packages */
						if (scanTarget.size > maxBytes) {
							Logger.log("JALROTIA_SCANNER", "Invalid package: "+packInfo.applicationInfo.sourceDir);
							return(enqueued);
						}
						// The digests are stored on the request for the trusted-list check below
						// and for matchSignatures.
						scanTarget.md5 = FileHasher.computeDigest("MD5", sourceDir);
						scanTarget.sha1 = FileHasher.computeDigest("SHA-1", sourceDir);
						// trusted_apps maps a package name to an MD5; a case-insensitive match
						// means this exact APK was trusted, so it is counted in trustedSkips and
						// not queued.
						String trustedHash = context.getSharedPreferences("trusted_apps", Context.MODE_PRIVATE).getString(scanTarget.packageName, null);
						if ((trustedHash != null) && (trustedHash.equalsIgnoreCase(scanTarget.md5))) {
							trustedSkips++;
							return(enqueued);
						} else {
							// The icon is saved the same way as in saveAppIcons; a failed write is
							// printed, and the request is still queued.
							Drawable icon = packInfo.applicationInfo.loadIcon(pm);
							if (icon instanceof BitmapDrawable) {
								BitmapDrawable bitmapIcon = (BitmapDrawable) icon;
								try {
									File iconFile = new File(AppContext.iconDir, packInfo.packageName + ".png");
									FileOutputStream out = new FileOutputStream(iconFile);
									Bitmap bitmap = bitmapIcon.getBitmap();
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
									byte[] bitmapdata = stream.toByteArray();
									out.write(bitmapdata);
									out.close();                        
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						Logger.log("ERR", "Unable to access package: " + file);
						return(enqueued);
					}
				}
			}
			pending.add(scanTarget);
			queuedCount++;
			enqueued = true;
		}
		return(enqueued);
	}

	private static boolean matchSignatures(ScanRequest scanTarget, PackageResult results) {
		boolean success = false;
		errorCount = 0;

		/* Hash matching not requested */
		if ((scanTarget.options & scanFlags) != scanFlags) {
			// Returns true when matching is skipped; after matching it returns false, a value
			// scanPackage does not read.
			return(true);
		}

		if ((scanTarget.options & scanFlags) == scanFlags) {
			/* Compare MD5 digest against signature database */
			if (SignatureParser.signatures.containsKey(scanTarget.md5.toUpperCase())) {
				// Signature keys are upper-case hex, so each digest is upper-cased before lookup:
				// "ab12..." is looked up as "AB12...".
				scanTarget.threat = true;
				SignatureRecord signature = (SignatureRecord) SignatureParser.signatures.get(scanTarget.md5.toUpperCase());
				Detection exposure = null;
				try {
					// Each signature field goes through XorDecoder.decrypt; the decoded severity
					// must exactly name a Severity constant, since valueOf throws
					// IllegalArgumentException otherwise.
					exposure = new Detection(XorDecoder.decrypt(signature.name), XorDecoder.decrypt(signature.description), Severity.valueOf(XorDecoder.decrypt(signature.severity)), XorDecoder.decrypt(signature.recommendation), scanTarget.md5);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// Each match adds one finding and one to threatCount, so a package matching by
				// both MD5 and SHA-1 counts twice.
				results.findings.add(exposure);
				Logger.log("THREAT", "DETECTION OF : " + scanTarget.md5 + " in file " + scanTarget.packageName);
				threatCount++;
			}

			/* Compare SHA-1 digest against signature database */
			if (SignatureParser.signatures.containsKey(scanTarget.sha1.toUpperCase())) {
				scanTarget.threat = true;
				SignatureRecord signature = (SignatureRecord) SignatureParser.signatures.get(scanTarget.sha1.toUpperCase());
				Detection exposure = null;
				try {
					exposure = new Detection(XorDecoder.decrypt(signature.name), XorDecoder.decrypt(signature.description), Severity.valueOf(XorDecoder.decrypt(signature.severity)), XorDecoder.decrypt(signature.recommendation), scanTarget.md5);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				results.findings.add(exposure);
				Logger.log("THREAT", "DETECTION OF : " + scanTarget.md5 + " in file " + scanTarget.packageName);
				threatCount++;
			}

			/* Iterate entries looking for matches */
			for (String entry : results.entryHashes) {
				// entryHashes holds the MD5 of every recognised zip entry from scanPackage, so a
				// single listed file inside an otherwise unknown APK is still matched.
				if (SignatureParser.signatures.containsKey(entry.toUpperCase())) {
					scanTarget.threat = true;
					SignatureRecord signature = (SignatureRecord) SignatureParser.signatures.get(entry.toUpperCase());
					/* Aggregate severe events into the package threat status */
					scanTarget.threat = true;
					Detection exposure = null;
					try {
						exposure = new Detection(XorDecoder.decrypt(signature.name), XorDecoder.decrypt(signature.description), Severity.valueOf(XorDecoder.decrypt(signature.severity)), XorDecoder.decrypt(signature.recommendation), scanTarget.md5);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					results.findings.add(exposure);
					threatCount++;
					Logger.log("THREAT", "DETECTION OF : " + entry + " in file " + scanTarget.packageName);
				}
			}
		}
		return(success);
	}

	public static void loadDatabase() {
		File filesDir = appContext.getFileStreamPath("");
		File dbFile = new File(filesDir, "scanner.sdb");
		// Loads only when the table is empty, so later calls do nothing; if the database file is
		// absent, it is copied into the files directory first. appContext must already be set.
		if (SignatureParser.isEmpty()) {
			if (!dbFile.exists()) {
				ScannerDbInstaller.copyScannerDatabase(appContext);
			}
			// On a failed load, the exception is only printed and signatureCount keeps its old
			// value.
			if (!SignatureParser.loadSignatures(dbFile)) {
				try {
					throw new Exception("Scanner engine failed to intialize!");
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				signatureCount = SignatureParser.signatures.keySet().size();
			}
		}
	}

	/**
	 * Helper method to pause a thread.
	 */
	public static boolean waitIfPaused() {
		boolean paused = false;
		
		/* Pause thread if scanner is paused */
		if (ScannerService.state == ScanState.Paused) {
			paused = true;
			// Polls every 3 seconds and ignores interrupts, so a resume can take up to 3 seconds
			// to be noticed; the result tells whether it had to wait.
			while(ScannerService.state == ScanState.Paused) {
				try {
					Thread.sleep(3000, 0);
				} catch (InterruptedException ie) { }
			}
		}
		return(paused);
	}

	private void registerReceivers() {
		if (receiversRegistered) {
			return;
		}
		// Set first, so every later start on this instance returns above.
		receiversRegistered = true;
		if (profiling) {
			Debug.startMethodTracing("jalrotia");
		}

		// appContext is set before the load task and the receivers, since loadDatabase and
		// scanPackage read it.
		appContext = getApplicationContext();

		/* Load signatures in the background */
		SignatureLoadTask engineInit = new SignatureLoadTask(this);
		engineInit.execute("Load");

		// Runs after the load task is launched; it clears the queues and counters but not the
		// signature table.
		resetState();

		/* Register triggers */
		IntentFilter intentFilter = new IntentFilter(ACTION_SCAN_PACKAGE);
		intentFilter.addAction(ACTION_SCAN_PACKAGES);
		intentFilter.addAction(ACTION_SCAN_ALL_PACKAGES);
		intentFilter.addAction(ACTION_SCAN_READY);
		registerReceiver(commandReceiver, intentFilter);

		IntentFilter packageIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// PACKAGE_ADDED broadcasts carry a package: data URI, and a filter without a data scheme
		// does not match intents that have data, so this line is needed for delivery.
		packageIntentFilter.addDataScheme("package");
		registerReceiver(packageAddedReceiver, packageIntentFilter);
		
		NotificationHelper.notify(getApplicationContext(), "Protection Enabled", "Currently protecting", NotificationHelper.mainType, null, Boolean.valueOf(false), R.drawable.status_bar);
		if (profiling) {
			Debug.stopMethodTracing();
		}
	}

	/**
	 * Returns true only when the whole APK was read and matched; processedCount rises in the
	 * finally block on every path, early returns included.
	 */
	public final boolean scanPackage(ScanRequest scanTarget) {
		boolean success = false;

		try
		{
			// A request already marked scanned is counted as an error and a skip instead of being
			// read again.
			if (scanTarget.scanned) {
				errorCount++;
				skippedCount++;
				return(success);
			} else {
				Logger.log("JALROTIA_SCANNER", "FilesDir: " + appContext.getFilesDir());
			}

			Logger.log("JALROTIA_SCANNER", "Trying: " + scanTarget.packageName.toString());
			PackageManager pm = appContext.getPackageManager();
			if (pm == null) {
				Logger.log("JALROTIA_SCANNER", "ERROR: Unable to get package mgr");
				try {
					throw(new Exception());
				} catch (Exception e){
					e.printStackTrace();
					return(success);
				}
			}

			PackageInfo packInfo = null;
			try {
				packInfo = pm.getPackageInfo(scanTarget.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (packInfo == null) {
				Logger.log("JALROTIA_SCANNER", "ERROR: Unable to get info for package: " + scanTarget.packageName);
				errorCount++;
				skippedCount++;
				return(success);
			}

			String sourceDir = packInfo.applicationInfo.sourceDir;
			List<ResolveInfo> resolveList = null;
			// The label comes from the first launcher activity whose package matches; a package
			// with no launcher activity gets "Unavailable".
			Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
			startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveList = pm.queryIntentActivities(startupIntent, 0);
			for(ResolveInfo ri : resolveList) {
				if (scanTarget.packageName.equalsIgnoreCase(ri.activityInfo.applicationInfo.packageName)) {
					scanTarget.label = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
					break;
				}
			}
			if (scanTarget.label == null || scanTarget.label == "") {
				scanTarget.label = "Unavailable";
			}

			Logger.log("JALROTIA_SCANNER", "Found package: " + packInfo.applicationInfo.sourceDir);

			/* Begin scanning */
			File apkFile = new File(sourceDir);
			currentSize = (int) apkFile.length();

			// Marked before reading, so a request whose read then fails is still refused on a
			// later call.
			scanTarget.scanned = true;

			PackageResult results = new PackageResult(scanTarget.label, scanTarget.packageName, scanTarget.md5);
			results.hash = scanTarget.md5;
			results.permissions = PackageScanner.getRequestedPermissions(getApplicationContext(), scanTarget.packageName);
			if (results.permissions == null) {
				results.permissions = new ArrayList();
			}
			
			Logger.log("PKGSCAN",  "Source set to: " + sourceDir);
			bytesRead = 0;
			try {
				byte[] buffer = new byte[4096];
				File file = new File(sourceDir);
				if (!file.exists() || !file.canRead()) {
					Logger.log("ERR", "Unable to access package: " + file);
					errorCount++;
					skippedCount++;
					return(success);
				}
				InputStream packageStream = new FileInputStream(sourceDir);
				BufferedInputStream packageBufferedStream = new BufferedInputStream(packageStream, 4096);
				ZipInputStream zipBufferedStream = new ZipInputStream(packageBufferedStream);
				/* Leading bytes of each entry, used to identify its file type */
				byte [] signature = new byte[4];
				/* Collects DEX content when content capture is enabled */
				ByteArrayOutputStream dexContent = new ByteArrayOutputStream();
				ZipEntry entry = null;
				// bytesRead accumulates across all entries of the package, not per entry.
				while ((entry = zipBufferedStream.getNextEntry()) != null){
					// A pause takes effect between entries, not within one.
					waitIfPaused();
					boolean skipped = false;
					/*
					 * All install packages are zip files, iterate through all and
					 * grab a checksum to use during signature inspection; however
					 * verify we can recognize the file before proceeding
					 */
					MessageDigest digest = MessageDigest.getInstance("MD5");
					/* Read the leading bytes of the entry */
					int read = zipBufferedStream.read(buffer, 0, 4);
					// An empty entry returns -1 at once and is left out of the hashes.
					if (read == -1) {
						Logger.log("INFO", "Archive entry skipped: " + entry.getName());
						continue;
					}
					System.arraycopy(buffer, 0, signature, 0, 4);
					Logger.log("INFO", "Checking: " + entry.getName());
					// A short leading read marks the entry skipped: it is still read and counted,
					// but it gets no hash.
					if (read != 4) {
						Logger.log("INFO", "Failed to identify: " + entry.getName());
						Logger.log("INFO", "Skipping " + entry.getName());
						skipped = true;
					}
					// Nested archives and ELF files only add INFO alerts to results.alerts;
					// whether the package is kept in the results list depends on its findings and
					// permissions only.
					if (FileSignatures.isCompressed(signature)) {
						Detection event = new Detection("Recursive Compression", "The file " + entry.getName() + ", located within the app package, is compressed. The app package is already compressed so the need for additional compression is rarely neccessary.Malicous software will often utilize multiple layers of compression to evade detection by security software. ", Severity.INFO, "Unless you specifically trust the app vendor remove this package.", scanTarget.md5);
						results.alerts.add(event);
					}
					if (FileSignatures.isElf(signature)) {
						Detection event = new Detection("Native Executeable", "The file " + entry.getName() + ", located within the app package, contains native code. Apps often include native code to enhance performance. Malicious apps also make use of native programs that attempt to compromise the security of your mobile phone.", Severity.INFO, "Unless you specifically trust the app vendor remove this package.", scanTarget.md5);
						results.alerts.add(event);
					}
					// Entries that are neither binary nor archive are read for the byte count but
					// not added to entryHashes.
					if (!FileSignatures.isBinaryOrArchive(signature)) {
						if (entry.getName().contains("classes.dex") == true) {
							Logger.log("INFO", "Failed to identify: " + entry.getName());
						}
						Logger.log("INFO", "Skipping " + entry.getName());
						skipped = true;
					}
					// The leading bytes are fed to the digest first, so the hash covers the whole
					// uncompressed entry.
					digest.update(buffer, 0, read);
					bytesRead += read;
					boolean captureDex = false;
					
					/* Capture content of DEX entries */
					if (FileSignatures.isDex(signature)) {
						captureDex = true;
					}
					
					if (captureDex && captureContent) {
						dexContent.write(buffer, 0, read);
					}
					int readLen = -1;
					/* Read contents on a per package entry basis */
					while ((readLen = zipBufferedStream.read(buffer, 0, buffer.length)) > 0) {
						if (readLen > buffer.length) {
							Logger.log("INFO", "OOB read attempted: " + readLen);
							break;
						}
						digest.update(buffer, 0, readLen);
						/* Keep a copy of byte code content for binary modules */
						if (captureDex && captureContent) {
							dexContent.write(buffer, 0, readLen);
						}

						/* Track bytes scanned */
						bytesRead += readLen;
					}
					/* If package is too big, break out and cleanup */
					if (bytesRead > maxBytes) {
						// The size check runs after each entry is fully read: three
						// 30,000,000-byte entries pass after the second (60,000,000) and abort
						// after the third (90,000,000 > 67,108,864).
						Logger.log("INFO", "Invalid package: " + packInfo.applicationInfo.sourceDir);
						errorCount++;
						skippedCount++;
						zipBufferedStream.close();
						return(success);
					} else if (skipped == false) {
						/* To support MD5 */
						byte[] hashValue = digest.digest();
						// BigInteger(1, ...) treats the digest as positive and %032x pads with
						// zeros, so a digest starting with byte 00 still gives 32 hex digits
						// beginning "00".
						String calculated = String.format("%1$032x", new BigInteger(1, hashValue));
						if (calculated.length() == 31) {
							calculated = "0" + calculated;
						}
						results.entryHashes.add(calculated);
					}
				}
				zipBufferedStream.close();
				matchSignatures(scanTarget, results);
				/* Reset variables */
				errorCount = 0;
				bytesRead = 0;
				captureContent = false;
				success = true;
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (NoSuchAlgorithmException noalgo) {
				noalgo.printStackTrace();
			}
			/* A read or digest error leaves the package not wholly scanned, so it counts as skipped */
			if (!success) {
				errorCount++;
				skippedCount++;
				return(success);
			}

			// Results with findings or requested permissions are published in the static results
			// list; others are dropped.
			if ((results.findings.size() > 0) || (results.permissions.size() > 0)) {
				ScannerService.results.add(results);
			}
		} finally {
			processedCount++;
		}

		return(success);
	}
}
