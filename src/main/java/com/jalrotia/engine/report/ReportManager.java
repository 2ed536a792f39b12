package com.jalrotia.engine.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.engine.scanner.Permission;
import com.jalrotia.engine.scanner.ScannerService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Manager responsible for handling the generation and enumeration of the scan report / logs
 *
 */
public final class ReportManager 
{
	/**
	 * Set only by generateReport; loadReport returns the parsed report without storing it here.
	 */
	public static ReportFile lastReport = null;
	/**
	 * Values saved in the "reports" preferences, keyed by the report path.
	 */
	public static int stateParsed = 0;
	public static int stateGenerated = 1;
	
	/**
	 * Attempts to load the specified report they recieve a path to
	 * @param ctx Calling context
	 * @param path Target report path
	 * @return Parsed 'parent' ReportFile class representation succeeds 
	 * @see Context
	 */
	public static ReportFile loadReport(Context ctx, String path)
	{
		if (ctx == null || path == null)
			return null;
		
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				ReportParser parser = new ReportParser(path);
				FileInputStream fileInput = new FileInputStream(file);
				// A single read may return fewer bytes than the file length, leaving the rest of
				// the buffer zero.
				byte[] data = new byte[(int) file.length()];
				fileInput.read(data);
				fileInput.close();
				ByteArrayInputStream s = new ByteArrayInputStream(data);
				// The parser fills the static ReportParser.report, which is returned below, so
				// concurrent loads share one result.
				sp.parse(new InputSource(s), parser);
				// Loading marks the path as parsed, overwriting any generated state stored under
				// that same key.
				saveReportState(ctx, path, stateParsed);
				return ReportParser.report;
			}
		}
		catch (Exception e)
		{
			Logger.log("ERR", "XML Parsing Exception = " + e);
		}
		return null;
	}	
	
	/**
	 * Creates a report for the current gathered scan data
	 * @param ctx Calling Context
	 * @param totalScannedApps Count of scanned applications
	 * @param allResults ArrayList of PackageResult detections / alerts / flagged items
	 * @return Readable XML file path
	 * @see Context
	 * @see ArrayList
	 * @see PackageResult
	 */
	public static String generateReport(Context ctx, int totalScannedApps, ArrayList<PackageResult> allResults) 
	{
		// r.hash and f.hash are called without a null check, so a null value ends the
		// method with a NullPointerException.
		if (ctx == null || allResults == null)
			return null;
	
		StringBuilder buff = new StringBuilder();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buff.append("<SCANRESULTS>\n");
		buff.append("	<PACKAGESSCANNED>" + totalScannedApps + "</PACKAGESSCANNED>\n");
		for (PackageResult r : allResults)
		{
			buff.append("	<PACKAGE>\n");
			buff.append("		<APPNAME>" + escapeXml(r.appName) + "</APPNAME>\n");
			buff.append("		<PACKAGENAME>" + escapeXml(r.packageName) + "</PACKAGENAME>\n");
			buff.append("		<HASH>" + r.hash.toString() + "</HASH>\n");
			for (Detection f : r.findings)
			{
				buff.append("		<FINDING>\n");
				buff.append("			<NAME>" + escapeXml(f.name) + "</NAME>\n");
				buff.append("			<DESCRIPTION>" + escapeXml(f.description) + "</DESCRIPTION>\n");
				buff.append("			<HASH>" + escapeXml(f.hash.toString()) + "</HASH>\n");
				buff.append("			<SEVERITY>" + f.severity + "</SEVERITY>\n");
				buff.append("			<RECOMMENDATION>" + escapeXml(f.recommendation) + "</RECOMMENDATION>\n");
				buff.append("		</FINDING>\n");
			}
			for (Permission p : r.permissions)
			{
				buff.append("		<PERMISSION>\n");
				buff.append("			<NAME>" + escapeXml(p.permissionName) + "</NAME>\n");
				buff.append("		</PERMISSION>\n");
			}
			buff.append("	</PACKAGE>\n");
		}
		buff.append("</SCANRESULTS>\n");
		
		String fileUri = null;
		try
		{
			// create folder if needed
			File f = new File(ctx.getFileStreamPath("") + "/reports/");
			// mkdir creates only this last directory level.
			if (!f.exists())
				f.mkdir();

			// grab the current date
			String reportName = String.format("%s.rpt", new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US).format(new Date()).replace("-", "_").replace(" ", "_").replace(":", "_"));
			
			// write the file
			f = new File(f, reportName);
			// Names have minute precision, so two reports in the same minute overwrite each other.
			if (!f.exists())
				f.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(f)) {
				// getBytes uses the platform default charset while the header declares UTF-8.
				fos.write(buff.toString().getBytes());
			}
			
			// make sure we store this
			saveReportState(ctx, f.getPath(), stateGenerated);
			
			// update the current file since we created a new one
			lastReport = new ReportFile(f.getName(), f.getPath());
		}
		catch (FileNotFoundException e) {Logger.log("ERR", "Report Writing Exception = " + e); return fileUri;}
		catch (IOException e) {Logger.log("ERR", "Report Writing Exception = " + e); return fileUri;}
		catch (Exception e) {Logger.log("ERR", "Report Writing Exception = " + e); return fileUri;}
		
		// The shared scanner results are cleared only after a successful write; any exception
		// above returns null and keeps them.
		ScannerService.results.clear();
		return lastReport.path;
	}    	
	
	/**
	 * Enumerates the application report directory and reports and lists currently defined report files
	 * @param ctx Calling Context
	 * @return ArrayList of ReportEntries
	 * @see Context
	 * @see ReportEntry
	 * @see ArrayList
	 */
	public static ArrayList listReports(Context ctx)
	{
		ArrayList<Object> lst = new ArrayList<Object>();
		if (ctx == null) 
			return lst;
		
		// listFiles returns null when the reports directory does not exist yet.
		File[] files = new File(ctx.getFileStreamPath("") + "/reports/").listFiles();            
		if (files == null || files.length == 0)
			return lst;
		
		for(int i=0; i< files.length; i++)
		{
			File file = files[i];
			// Every file in the directory is listed, whatever its extension.
			ReportEntry e = new ReportEntry(file.getName(),file.getPath());
			lst.add(e);
		}
		return lst;
	}
	
	/**
	 * Saves the internal state / identity information about currently generated reports
	 * @param ctx Calling Context
	 * @param key Report File Path
	 * @param value Report File State Information
	 */
	private static void saveReportState(Context ctx, String key, int value)
	{
		SharedPreferences settings = ctx.getSharedPreferences("reports", Context.MODE_PRIVATE);
		// commit writes synchronously, so this blocks until the preferences are stored.
		settings.edit().putInt(key, value).commit();
	}	
	
	/**
	 * Deletes the specified report file from the Filesystem
	 * @param path Report File Path
	 * @return true if the file was deleted
	 */
	public static boolean deleteReport(String path)
	{
		File f = new File(path);
		return f.delete();
	}	
	
	/**
	 * XML Encodes the supplied string
	 * @param s String to encode
	 * @return If succeeded encoded string
	 */
	private static String escapeXml(String s) 
	{
		  if (s == null) 
			  return "";
		  else
		  {
			  // Ampersands are replaced first so the entities added below are not escaped twice.
			  s = s.replace("&", "&amp;");
			  s = s.replace("<", "&lt;");
			  s = s.replace(">", "&gt;");
			  s = s.replace("\"", "&quot;");
			  s = s.replace("'", "&apos;");
			  return s;
		  }
	}	
	
	/**
	 * Checks the stored state of a report to see whether it was generated
	 * @param ctx Calling Context
	 * @param key Report File Path
	 * @return true if the stored state is the generated state
	 */
	public static boolean isReportGenerated(Context ctx, String key)
	{
		SharedPreferences settings = ctx.getSharedPreferences("reports", Context.MODE_PRIVATE);
		// -1 marks a key with no stored state, which never equals stateGenerated.
		int ret = settings.getInt(key, -1);
		return (ret == stateGenerated);
	}
}
