package com.jalrotia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import activities.Main;

import com.jalrotia.engine.activities.DisplayReport;
import com.jalrotia.engine.activities.LocatePackages;
import com.jalrotia.engine.activities.ReportViewer;
import com.jalrotia.engine.activities.ScanProgressBar;
import com.jalrotia.engine.receivers.Bootstrapper;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.engine.scanner.RootChecker;
import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.engine.scanner.SignatureParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared set-up for the tests: the test plays Android (starts what the app asks for, installs
 * packages), and resets the app's static state that would otherwise outlive one test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The standard EICAR test string, which makeEicar writes out as ASCII bytes.
	 */
	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	protected Application app;

	@Before
	public void resetStatics() throws Exception {
		// Each test gets a fresh application. The statics below would otherwise keep the previous
		// one's state.
		app = RuntimeEnvironment.getApplication();
		ScannerService.resetState();
		ScannerService.appContext = null;
		ScannerService.signatureCount = 0;
		ScannerService.skippedCount = 0;
		ScannerService.errorCount = 0;
		SignatureParser.signatures.clear();
		RootChecker.rooted = false;
		ReportManager.lastReport = null;
		AppContext.context = null;
		AppContext.packageManager = null;
		AppContext.iconDir = null;
		// The field is private, so it is cleared by reflection. It may hold the previous
		// application's NotificationManager.
		Field manager = NotificationHelper.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
		// The notifications open these two screens. The threat notice opens ReportViewer.
		NotificationHelper.registerActivities(Main.class, ReportViewer.class);
	}

	/** Idles the main looper until the condition holds, for up to 20 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 400 tries with a 50 ms sleep between them is about 20 seconds, not counting the time
		// spent idling.
		for (int i = 0; i < 400; i++) {
			// Idling comes first, so work posted to the main looper runs before the condition is
			// tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and falls through to fail().
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Next activity the app asked to start, which must be of the given class. */
	public Intent nextActivity(Class<?> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null)
			fail("no activity started, expected " + cls.getSimpleName());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the scanner as the app does, then plays Android's part and waits for the load. */
	public ServiceController<ScannerService> startScanner() {
		// The app asks for the service here. Robolectric only records the intent, so the test
		// builds the service itself.
		Bootstrapper.initialize(app);
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<ScannerService> controller = Robolectric.buildService(ScannerService.class, intent).create()
				.startCommand(0, 1);
		// resetStatics sets the count to 0, so this waits for this test's signature load.
		waitFor("signatures", () -> ScannerService.signatureCount > 0);
		return controller;
	}

	/**
	 * Plays Android after a scan broadcast: opens LocatePackages, then the progress screen it asks
	 * for, and waits for the report page that the finished scan opens. Returns the report path.
	 */
	public String runScanScreens() {
		// Each screen is started from background work, so each one is waited for before it is
		// built.
		waitFor("locating screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(LocatePackages.class, nextActivity(LocatePackages.class)).setup();
		waitFor("progress screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(ScanProgressBar.class, nextActivity(ScanProgressBar.class)).setup();
		waitFor("report page", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The RPT extra is the path of the report file.
		return nextActivity(DisplayReport.class).getStringExtra("RPT");
	}

	/** A package file with a DEX entry, an ELF entry and a nested archive. */
	public File makeApk(String name) throws IOException {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		ZipOutputStream innerZip = new ZipOutputStream(inner);
		innerZip.putNextEntry(new ZipEntry("inner.txt"));
		innerZip.write("nested".getBytes());
		innerZip.close();
		File file = new File(app.getCacheDir(), name + ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		// The DEX magic is followed by the name, so each package file's content differs.
		zip.write(("dex\n035\0" + name).getBytes());
		zip.putNextEntry(new ZipEntry("lib/libnative.so"));
		// The ELF magic, then class 1, data 1 and version 1.
		zip.write(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0 });
		zip.putNextEntry(new ZipEntry("assets/inner.zip"));
		zip.write(inner.toByteArray());
		zip.close();
		return file;
	}

	/** A package file that is the EICAR test string. */
	public File makeEicar(String name) throws IOException {
		File file = new File(app.getCacheDir(), name + ".apk");
		FileOutputStream out = new FileOutputStream(file);
		out.write(EICAR.getBytes("US-ASCII"));
		out.close();
		return file;
	}

	/** Installs a package whose file is the given one, with a bitmap icon as a device gives. */
	public PackageInfo install(String name, String label, File file, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// When there are no permissions this is null rather than an empty array.
		info.requestedPermissions = permissions.length == 0 ? null : permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Set so that loadLabel returns this label.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = file.getPath();
		info.applicationInfo.publicSourceDir = file.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// Bitmap icons let the list rows draw them as they would on a device.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(name,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return info;
	}

	/** Notifications the app has posted and not cleared. */
	public List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Files under files/reports. */
	public File[] reportFiles() {
		File[] files = new File(app.getFilesDir(), "reports").listFiles();
		// listFiles() returns null when the directory does not exist yet.
		return files == null ? new File[0] : files;
	}
}
