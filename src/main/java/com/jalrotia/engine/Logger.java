/*
 * Appends timestamped "tag: message" lines to a file opened by init and echoes each line to
 * standard output. log does nothing while quiet is true, which is its starting value. If init has
 * not opened the stream, log prints an error line instead of writing.
 */
package com.jalrotia.engine;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public final class Logger extends Activity {
	static FileOutputStream logStream = null;
	/**
	 * Starts true, so nothing is logged until some code sets it to false.
	 */
	static boolean quiet = true;

	/**
	 * Opens the log stream on the named file in the app's files folder, appending to it.
	 */
	public static void init(String fileName, Context context) {
		try {
			logStream = new FileOutputStream(new File(context.getFilesDir(), fileName), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void log(String tag, String msg) {
		if (quiet)
			return;

		if (logStream == null) {
			System.out.println("Error: logging subsystem must be initalized before use");
			return;
		}

		Date now = Calendar.getInstance().getTime();
		Timestamp timeStamp = new Timestamp(now.getTime());

		try {
			// A new writer wraps the shared stream on each call; flush pushes the line to the file
			// before the writer goes out of scope.
			OutputStreamWriter writer = new OutputStreamWriter(logStream);
			// Each record ends in \r\n, so the file has CRLF line endings.
			writer.write(timeStamp.toString() + ": " + tag + ": " + msg + "\r\n");
			writer.flush();
			System.out.println(timeStamp.toString() + ": " + tag + ": " + msg + "\r\n");
		} catch (IOException e) {
		}
	}
}
