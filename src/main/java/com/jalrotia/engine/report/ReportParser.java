/*
 * Rebuilds a ReportFile from the scan report XML that ReportManager.generateReport writes, working
 * as a SAX handler. startElement sets nesting flags for package, finding and permission, plus one
 * reading flag for the leaf element. characters routes text into the open PackageResult, Detection
 * or Permission according to those flags. endElement clears the reading flags and attaches each
 * finished object to its parent. The result lives in the static report field, which loadReport
 * reads after parsing, and malformed nesting is printed and skipped.
 */
package com.jalrotia.engine.report;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.engine.scanner.Permission;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simple xml report parser for the smpler scan report format
 *
 */
public final class ReportParser extends DefaultHandler
{
	/**
	 * Static and replaced by each new parser, so callers read the finished report from here after
	 * parse returns.
	 */
	public static ReportFile report;
	/**
	 * Each reading flag stays set until its element ends, so text that SAX splits into several
	 * chunks (at an escaped character, say) is joined.
	 */
	boolean readingCount = false;
	/**
	 * inPackage, inFinding and inPermission tell which open object a leaf element's text belongs
	 * to; for example, HASH text goes to the finding when one is open, and otherwise to the
	 * package.
	 */
	boolean inPackage = false;
	boolean inFinding = false;
	boolean inPermission = false;
	boolean readingAppName = false;
	boolean readingPackageName = false;
	boolean readingHash = false;
	boolean readingName = false;
	boolean readingDescription = false;
	boolean readingRecommendation = false;
	boolean readingSeverity = false;
	/**
	 * Objects under construction: each is set on its start tag, then handed to its parent and
	 * nulled on its end tag.
	 */
	PackageResult currentPackage;
	Detection currentFinding;
	Permission currentPermission;
	
	public ReportParser(String path)
	{	 
		// Both the name and the path are the file path.
		this.report = new ReportFile(path, path);
	}
	
    /* (non-Javadoc)
     * Parse the incoming xml characters into their relative fields and other actual string values 
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) 
    {
    	try
    	{
	        boolean error = false;
	    	if (readingCount)
	    	{
	    		// The count is parsed from each chunk on its own; a non-numeric chunk throws
	    		// NumberFormatException, which the catch below prints.
	    		report.packagesScanned = Integer.parseInt(new String(ch,start, length));
	    	}
	    	else if (readingAppName)
	    	{
	    		if (inPackage)
	    			currentPackage.appName = append(currentPackage.appName, ch, start, length);
	    		else 
	    			error = true;
	    	}
	    	else if (readingPackageName)
	    	{
	    		if (inPackage)
	    			currentPackage.packageName = append(currentPackage.packageName, ch, start, length);
	    		else 
	    			error = true;
	    	}
	    	else if (readingHash)
	    	{
	    		if (inFinding)
	    			currentFinding.hash = append(currentFinding.hash, ch, start, length);
	        	else if (inPackage)
	        		currentPackage.hash = append(currentPackage.hash, ch, start, length);
	    		else
	    			error = true;
	    	}
	    	else if (readingName)
	    	{
	    		// Inside a permission, the name text builds a new Permission with the shared
	    		// package manager instead of being appended.
	    		if (inFinding)
	    			currentFinding.name = append(currentFinding.name, ch, start, length);
	        	else if (inPermission)
	        		currentPermission = new Permission(new String(ch,start, length),AppContext.packageManager);
	    		else
	    			error = true;
	    	}
	    	else if (readingDescription)
	    	{
	    		if (inFinding)
	    			currentFinding.description = append(currentFinding.description, ch, start, length);
	    		else 
	    			error = true;
	    	}
	    	else if (readingRecommendation)
	    	{
	    		if (inFinding)
	    			currentFinding.recommendation = append(currentFinding.recommendation, ch, start, length);
	    		else 
	    			error = true;
	    	}
	    	else if (readingSeverity)
	    	{
	    		// valueOf needs the exact constant name, such as HIGH, which is what
	    		// generateReport writes; any other text throws and is printed.
	    		if (inFinding)
	    			currentFinding.severity = Severity.valueOf(new String(ch,start,length));
	    		else 
	    			error = true;
	    	}
	        if (error)
	        	throw new Exception("Improperly formated xml encountered");
		}
    	catch (Exception e)
    	{
    		// Errors, including the explicit nesting error, are only printed, so the SAX parse
    		// goes on with the next event.
    		e.printStackTrace();
    	}      
    }
    
    /**
     * Joins text that SAX delivers in several chunks: a null field takes the first chunk and later
     * chunks are concatenated, so 'A ', '&', ' B' becomes 'A & B'.
     */
    private static String append(String text, char[] ch, int start, int length)
    {
        return text == null ? new String(ch, start, length) : text + new String(ch, start, length);
    }

    /* (non-Javadoc)
     * Close up readable assets and reset current working finding / result
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) 
    {
        // Every end tag clears all reading flags, so the newline and tab indentation that
        // generateReport writes between elements is not appended to the last field.
        readingCount = readingAppName = readingPackageName = readingHash = false;
        readingName = readingDescription = readingRecommendation = readingSeverity = false;
        if (qName.equalsIgnoreCase("PACKAGE"))
        {
            inPackage = false;
            // A package is added only once its end tag is seen, so report.packages keeps document
            // order.
            if (currentPackage != null)
            {
            	report.packages.add(currentPackage);
            	currentPackage = null;
            }
        }
        else if (qName.equalsIgnoreCase("FINDING"))
        {
            inFinding = false;
            // A finding closed while no package is open is dropped.
            if (currentPackage != null && currentFinding != null)
            {
            	currentPackage.findings.add(currentFinding);
                currentFinding = null;
            }
        }
        else if (qName.equalsIgnoreCase("PERMISSION"))
        {
            inPermission = false;
            if (currentPackage != null && currentPermission != null)
            {
            	currentPackage.permissions.add(currentPermission);
            	currentPermission = null;
            }
        }
    }
    
    /* (non-Javadoc)
     * Initialize local parser resources
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) 
    {
    	try
    	{
	        boolean error = false;
	        if (qName.equalsIgnoreCase("SCANRESULTS")) 
	        {
	        	// The root element empties the package list, so the packages come only from this
	        	// document.
	        	report.packages.clear();
	        }
	        else if (qName.equalsIgnoreCase("PACKAGESSCANNED")) 
	        {
	        	readingCount = true;
	        }
	        else if (qName.equalsIgnoreCase("PACKAGE")) 
	        {
	        	// The no-argument PackageResult starts with null names and hash, so append takes
	        	// the first chunk as it is.
	        	currentPackage = new PackageResult();
	        	inPackage = true;
	        }
	        else if (qName.equalsIgnoreCase("FINDING")) 
	        {
	        	if (inPackage)
	        	{
	        		currentFinding = new Detection();
	        		inFinding = true;
	        	}
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("APPNAME"))
	        {
	        	if (inPackage)
	        		readingAppName= true;
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("PACKAGENAME"))
	        {
	        	if (inPackage)
	        		readingPackageName = true;
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("HASH"))
	        {
	        	if (inFinding || inPackage)
	        		readingHash = true;
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("NAME"))
	        {
	        	if (inFinding || inPermission)
	        		readingName = true;
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("DESCRIPTION"))
	        {
	        	// DESCRIPTION is accepted anywhere; characters checks inFinding and reports text
	        	// that falls outside a finding.
	        	readingDescription = true;
	        }
	        else if (qName.equalsIgnoreCase("RECOMMENDATION"))
	        {
	        	if (!inFinding)
	        		error = true;
	        	readingRecommendation = true;
	        }
	        else if (qName.equalsIgnoreCase("SEVERITY"))
	        {
	        	if (inFinding)
	        		readingSeverity = true;
	        	else
	        		error = true;
	        }
	        else if (qName.equalsIgnoreCase("PERMISSION"))
	        {
	        	if (inPackage)
	        		inPermission = true;
	        	else
	        		error = true;
	        }
	        if (error)
	        	throw new Exception("Improperly formated xml encountered"); 
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
