/*
 * Copies the bundled raw resource "scanner" to scanner.sdb in the app's files folder, replacing
 * any earlier copy. Errors are printed and swallowed, so the caller gets no sign that the copy
 * failed.
 */
package com.jalrotia.engine;

import android.content.Context;

import com.jalrotia.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ScannerDbInstaller {
	public static void copyScannerDatabase(Context context) {

		try {
			InputStream inputStream = context.getResources().openRawResource(R.raw.scanner);
			File dirPath = context.getFileStreamPath("");
			File dbFile = new File(dirPath, "scanner.sdb");
			OutputStream out = new FileOutputStream(dbFile);
			byte[] buf = new byte[1024];
			int len;

			// Copies 1 KB at a time and stops when read returns -1 at the end of the stream.
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			inputStream.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
