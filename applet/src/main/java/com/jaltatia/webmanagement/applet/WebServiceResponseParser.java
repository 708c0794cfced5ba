/*
 * Pulls values out of XML responses from a web service: single values by XPath, backup or restore
 * progress, lists of file paths from entrySet sections, and file name and time-stamp pairs as
 * UpgradeDTO objects. Every parse replaces any external entity, such as a DTD reference, with
 * empty text, so parsing reads nothing outside the given string. The class keeps no state between
 * calls and each method builds its own parser, so calls can come in any order. Errors are printed
 * to standard output and turned into a null, an empty string or a partly filled list rather than
 * thrown. A main method reads a file from disk and prints its error code for a manual check.
 */
package com.jaltatia.webmanagement.applet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebServiceResponseParser
{
	/**
	 * Attribute on the response root; parseBackupProgress treats "1" as success and "0" as
	 * failure.
	 */
	public static final String WS_STATUS_XPATH = "//response/@status"; // Success or Failure Tag
	
	public static final String WS_ERR_CODE_XPATH = "//error/error_code/text()"; // Error Code Tag
	
	public static final String WS_ERR_DESC_XPATH = "//error/error_desc/text()"; // Error Description Tag

	/**
	 * These paths are meant for parseWebServiceResponseStatus, which returns the text of the first
	 * match, or an empty string if nothing matches.
	 */
	public static final String WS_TAG_BACKUP_STARTED_STATUS = "//response/data/ws_object/backup/backup_image/backup_status/text()";
	
	public static final String WS_TAG_RESTORE_STARTED_STATUS = "//response/data/ws_object/restore/restore_image/restore_status/text()";
	
	/**
	 * The six upgrade paths read task, step and status from the current and previous blocks of the
	 * same progress element.
	 */
	public static final String WS_TAG_UPGRADE_CURRENT_TASK = "//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()";
	
	public static final String WS_TAG_UPGRADE_CURRENT_STEP = "//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()";
	
	public static final String WS_TAG_UPGRADE_CURRENT_STATUS = "//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()";
	
	public static final String WS_TAG_UPGRADE_PREV_TASK = "//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()";
	
	public static final String WS_TAG_UPGRADE_PREV_STEP = "//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()";
	
	public static final String WS_TAG_UPGRADE_PREV_STATUS = "//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()";
	
	public static final String WS_PROGRESS_TAG = "progress"; // For Backup Progress
	
	/**
	 * The names below are compared with the first element child of each progress element in
	 * parseBackupProgress. Backup names apply when the operation is "backup", and restore names
	 * apply otherwise.
	 */
	public static final String WS_BACKUP_INIT_TAG = "backup_initialising"; // Backup Initialising Tag
	
	public static final String WS_RESTORE_INIT_TAG = "restore_initialising"; // Restore Initialising Tag
	
	public static final String WS_PERCENT_COMPLETE_TAG = "percent_complete"; // Percent Completion Tag
	
	public static final String WS_BACKUP_COMPLETE_TAG = "backup_complete"; // Backup Complete Tag
	
	public static final String WS_BACKUP_IDLE_TAG = "backup_idle"; // Backup Idle Tag
	
	public static final String WS_RESTORE_IDLE_TAG = "restore_idle"; // Restore Idle Tag
	
	public static final String WS_RESTORE_COMPLETE_TAG = "restore_complete"; // Restore Complete Tag
	
	/**
	 * This method parses web service response using XPATH.
	 * 
	 * @param responseStr web service response xml
	 * @param xpath expression to evaluate
	 * @return evaluated value, or null if parsing fails
	 */
	public String parseWebServiceResponseStatus(String responseStr, String xpath) 
	{
		// Stays null only when compiling, parsing or evaluating throws. A well-formed response
		// with no match gives an empty string instead, so callers must check for both.
		String result = null;
	    try 
	    {
	        XPath xpathEvaluator = XPathFactory.newInstance().newXPath();
	        // The expression is compiled before the payload is parsed, so a malformed expression
	        // fails without any parsing work.
	        XPathExpression expression = xpathEvaluator.compile(xpath);
	        Document document = this.getParserDocument(responseStr);
	        // Evaluating without a return type gives the string value of the first match in
	        // document order. For example, WS_STATUS_XPATH on <response status="1"> gives "1".
	        result = expression.evaluate(document);
	    } 
	    catch (Exception e) 
	    {	
	    	// The whole payload is printed with the expression, so large responses produce long
	    	// log lines.
	    	System.out.println("Error in parsing XML " + xpath + " from web service response xml "+responseStr+" . Cause: " + e.getMessage());
	    }
	    
	    return result;
	}
	
	/**
	 * This method creates a Document from XML and uses for XPath evaluation at runtime
	 * 
	 * @param xmlPayload xml to parse
	 * @return Document
	 * @throws Exception
	 */
	private Document getParserDocument(String xmlPayload) throws Exception
	{
		Document xmlDocument = null;		
		try
		{
			// A null payload throws here; the catch below prints it and rethrows.
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlPayload.getBytes("UTF-8"));
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    // Comments are left out of the tree, so they are not counted among child nodes.
		    dbf.setIgnoringComments(true);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    // THIS LINE DISABLES THE CALL TO THE DTD SITE
		    db.setEntityResolver(new EntityResolver() 
		    {
		      @Override
		      public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException 
		      {
		        // Returning an empty source for every entity means a referenced DTD or external
		        // entity is read as empty text. Parsing therefore continues without opening a file
		        // or network connection.
		        return new InputSource(new StringReader(""));
		      }
		    });
			xmlDocument = db.parse(bais);

		}
		catch (Exception e) 
		{
			System.out.println("Error in getDocument : " + e.toString());
			// Rethrown so that the calling method's own catch chooses the fallback value.
			throw e;
		}
		
		return xmlDocument;
	}
	
	/**
	 * This method parses "progress" tag from web service response.
	 * 
	 * Section (between <progress></progress> ) of web service response 
	 * xml is converted to a Document and the section is fetched.
	 * 
	 * Reading the particular element of this progress section,
	 * returns the percentage of backup/restore.
	 * 
	 * @param progressStr (backup progress)
	 * @param operation (backup or restore operation)
	 * @return progress (percentage count)
	 */
	public String parseBackupProgress(String progressStr, String operation)
	{		
		// Stays empty when the status is neither "1" nor "0", or when any step throws.
		String progress = "";
		try
		{
			// The payload is parsed here only to read the status, and parsed again below for the
			// progress elements.
			String status = XPathFactory.newInstance().newXPath().compile(WS_STATUS_XPATH).evaluate(getParserDocument(progressStr));
			if("1".equals(status)) // Success
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver()
				{
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
					{
						return new InputSource(new StringReader(""));
					}
				});
				org.xml.sax.InputSource inStream = new org.xml.sax.InputSource();
			    // This second parse reads the string through a character reader, so no byte
			    // encoding step is involved.
			    inStream.setCharacterStream(new java.io.StringReader(progressStr));
			    org.w3c.dom.Document document = builder.parse(inStream);
			    
			    // Matches every progress element at any depth, in document order. Because each
			    // match can overwrite progress, the last matching element decides the result.
			    NodeList nodeList = document.getElementsByTagName("progress");
			    for(int count = 0 ; count < nodeList.getLength() ; count++)
			    {
			    	Node node = nodeList.item(count);
			    	if(node.getNodeType() == Node.ELEMENT_NODE)
			    	{
				    	Element element = (Element) node;
				    	// The loop skips whitespace text nodes to reach the first element child.
				    	// If there is none, child becomes null and the exception that follows
				    	// returns whatever progress held before.
				    	Node child= element.getFirstChild();
				    	while(child.getNodeType() !=Node.ELEMENT_NODE ){
				    		 child = child.getNextSibling();
				    	}
				    	element  = (Element) child;
				    	String element_name = element.getNodeName();
				    	String element_value = element.getTextContent();
				    	// Any operation other than "backup", including "restore", takes the
				    	// restore branch. A null operation throws, and the value set so far is
				    	// returned.
				    	if(operation.equals("backup"))
				    	{
					    	if(WS_BACKUP_INIT_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			// An initialising flag of "true", in any letter case, reports
					    			// "STARTED" rather than a number.
					    			progress = "STARTED"; 
					    		}
					    	}
					    	else if(WS_PERCENT_COMPLETE_TAG.equals(element_name))
					    	{
					    		// The percentage is passed through as text. For example,
					    		// <percent_complete>42</percent_complete> gives "42".
					    		progress = element_value + ""; 
					    	}
					    	else if(WS_BACKUP_COMPLETE_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			// Complete and idle both report "100", so a caller cannot tell
					    			// a finished backup from one that never ran.
					    			progress = "100"; 
					    		}
					    	}
					    	else if(WS_BACKUP_IDLE_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			progress = "100"; 
					    		}
					    	}
				    	}
				    	else
				    	{
				    		if(WS_RESTORE_INIT_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			progress = "STARTED"; 
					    		}
					    	}
					    	else if(WS_PERCENT_COMPLETE_TAG.equals(element_name))
					    	{
					    		progress = element_value + ""; 
					    	}
					    	else if(WS_RESTORE_COMPLETE_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			progress = "100"; 
					    		}
					    	}
					    	else if(WS_RESTORE_IDLE_TAG.equals(element_name))
					    	{
					    		if("true".equalsIgnoreCase(element_value))
					    		{
					    			progress = "100"; 
					    		}
					    	}
				    	}
				    	
			    	}
			    }
			}
			else if("0".equals(status)) // Failure
			{
				// A failure status skips the progress elements entirely.
				progress = "ERROR";
			}
		}
		catch(Exception e)
		{
			System.out.println("Error in parseProgress : " + e.toString());
		}
		return progress;
	}
	
	/**
	 * Collects the file names listed in the "entrySet" sections of the payload,
	 * prefixed with their target path.
	 */
	public List<String> parsePayLoadResponse(String backupReport)
	{		
		// Returned even after an exception, holding whatever paths were added before it.
		List<String> fileNamesList = new ArrayList<String>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
				{
					return new InputSource(new StringReader(""));
				}
			});
			org.xml.sax.InputSource inStream = new org.xml.sax.InputSource();
		    inStream.setCharacterStream(new java.io.StringReader(backupReport));
		    org.w3c.dom.Document document = builder.parse(inStream);
		    
		    // Each entrySet is handled on its own, and its target path starts empty again.
		    NodeList documentNodeList = document.getElementsByTagName("entrySet");
		    for(int docNodeCount = 0 ; docNodeCount < documentNodeList.getLength() ; docNodeCount++)
		    {
		    	Node documentNode = documentNodeList.item(docNodeCount);
		    	if(documentNode.getNodeType() == Node.ELEMENT_NODE)
		    	{
		    		Element entrySet = (Element)documentNode;
		    		NodeList entrySetNodeList =  entrySet.getChildNodes();
		    		
		    		// Children are read in order, so a tgtPath applies only to the entries after
		    		// it in the same set. Entries before it get no prefix.
		    		String tgtPathValue = "";
		    		
		    		for(int elemensSetCount = 0 ; elemensSetCount < entrySetNodeList.getLength() ; elemensSetCount++)
		    		{
		    			Node entrySetNode = entrySetNodeList.item(elemensSetCount);
		    			if(entrySetNode.getNodeType() == Node.ELEMENT_NODE)
		    			{ 
		    				Element elementNode = (Element) entrySetNode;
		    				String element_name = elementNode.getNodeName();
		    				String element_value = elementNode.getTextContent();
		    				
		    				// Element names are matched case-insensitively.
		    				if(element_name.equalsIgnoreCase("tgtPath"))
		    				{
		    					tgtPathValue = element_value;
		    					if(tgtPathValue.equals(".")) // "." means no sub-directory
		    					{
		    						tgtPathValue = "";
		    					}
		    				}
		    				else if(element_name.equalsIgnoreCase("entry"))
		    				{
		    					Element entryElementNode = elementNode;
		    			    	// Only the text of the first element child of an entry is used. If
		    			    	// an entry has no element child, the walk reaches null, the
		    			    	// exception ends the whole parse, and the list built so far is
		    			    	// returned.
		    			    	Node entrySub= entryElementNode.getFirstChild();
		    			    	while(entrySub.getNodeType()!=Node.ELEMENT_NODE ){
		    			    		entrySub = entrySub.getNextSibling();
		    			    	}
		    			    	entryElementNode  = (Element) entrySub;
		    			    	String entryElementValue = entryElementNode.getTextContent();
		    			    	if(!tgtPathValue.equals(""))
		    			    	{
		    			    		entryElementValue = tgtPathValue +"/"+ entryElementValue;
		    			    	}
		    			    	// Backslashes are replaced after joining, so they are replaced in
		    			    	// the target path too. For example, tgtPath "cfg" with first child
		    			    	// "sub\a.txt" gives "cfg/sub/a.txt".
		    			    	fileNamesList.add(entryElementValue.replace('\\', '/'));
		    				}

		    			}
		    		}
		    	}
		    }
		}
		catch(Exception e)
		{
			System.out.println("Error in parseProgress : " + e.toString());
		}
		return fileNamesList;
	}
	
	/**
	 * Collects file name and time stamp of each entry in the "entrySet" sections
	 * of the delta inventory report.
	 */
	public List<UpgradeDTO> parseDeltaInvResponse(String deltaInvReport)
	{	
		// Returned even after an exception, holding the entries added before it.
		List<UpgradeDTO> entryList = new ArrayList<UpgradeDTO>();
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
				{
					return new InputSource(new StringReader(""));
				}
			});
			org.xml.sax.InputSource inStream = new org.xml.sax.InputSource();
		    inStream.setCharacterStream(new java.io.StringReader(deltaInvReport));
		    org.w3c.dom.Document document = builder.parse(inStream);
		    
		    NodeList documentNodeList = document.getElementsByTagName("entrySet");
		    for(int docNodeCount = 0 ; docNodeCount < documentNodeList.getLength() ; docNodeCount++)
		    {
		    	Node documentNode = documentNodeList.item(docNodeCount);
		    	if(documentNode.getNodeType() == Node.ELEMENT_NODE)
		    	{
		    		Element entrySet = (Element)documentNode;
		    		NodeList entrySetNodeList =  entrySet.getChildNodes();
		    		
		    		// Reset for each entrySet. It prefixes only the fNm values that come after it
		    		// in the same set.
		    		String urlPathValue = "";
		    				    		
		    		for(int elemensSetCount = 0 ; elemensSetCount < entrySetNodeList.getLength() ; elemensSetCount++)
		    		{
		    			Node entrySetNode = entrySetNodeList.item(elemensSetCount);
		    			if(entrySetNode.getNodeType() == Node.ELEMENT_NODE)
		    			{ 
		    				Element elementNode = (Element) entrySetNode;
		    				String element_name = elementNode.getNodeName();
		    				String element_value = elementNode.getTextContent();
		    				if(element_name.equalsIgnoreCase("urlPath"))
		    				{
		    					urlPathValue = element_value;
		    					if(urlPathValue.equals(".")) // "." means no sub-directory
		    					{
		    						urlPathValue = "";
		    					}
		    				}
		    				else if(element_name.equalsIgnoreCase("entry"))
		    				{
		    					NodeList subChild =  elementNode.getChildNodes();
		    					UpgradeDTO dto = new UpgradeDTO();
		    					// Set once an fNm child is seen. It gates both the time stamp and
		    					// whether the entry is added to the list.
		    					boolean isFileFound = false;
		    					for(int subChildCount =0 ; subChildCount < subChild.getLength() ; subChildCount++)
		    					{
		    						Node entryNode = subChild.item(subChildCount);
		    						if(entryNode.getNodeType() == Node.ELEMENT_NODE)
		    						{
		    							// Each element child is read, with or without whitespace
		    							// between the tags.
		    							Node node = entryNode;
		    							if(node != null)
		    							{
				    						String entry_name = node.getNodeName();
					    					String entry_value = node.getTextContent();
					    					if(entry_name.equalsIgnoreCase("fNm"))
					    					{
					    						if(!urlPathValue.equals(""))
					    						{
					    							// For example, urlPath "x" and fNm "y.bin" give
					    							// "x/y.bin". Unlike parsePayLoadResponse,
					    							// backslashes are left as they are.
					    							entry_value = urlPathValue +"/"+ entry_value;
					    						}
					    						dto.setFileName(entry_value);
					    						isFileFound = true;
					    					}
					    					else if(entry_name.equalsIgnoreCase("dT"))
					    					{
					    						// A dT that comes before the fNm in the same entry
					    						// is ignored. A later fNm overwrites the file name.
					    						if(isFileFound)
					    						{
					    							dto.setTimeStamp(entry_value);
					    						}
					    					}
		    							}
		    						}
		    					}
		    					if(isFileFound)
		    					{
		    						// Entries without an fNm child are skipped, even if they have
		    						// a dT.
		    						entryList.add(dto);
		    					}
		    				}
		    			}
		    		}
		    	}
		    }
		}
		catch(Exception e)
		{
			// Unlike the other methods, this one prints the full stack trace as well as the
			// message.
			e.printStackTrace();
			System.out.println("Error in parseProgress : " + e.toString());
		}
		return entryList;
	}
	
	/**
	 * Reads one response file, prints it, then prints the text of its error_code element, or null
	 * if parsing fails.
	 */
	public static void main(String[] args) {
		WebServiceResponseParser responseParser = new WebServiceResponseParser();
		File file = new File("D:/WebManagement/Upgrade/cancel_upgrade.xml");
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			// The bytes are decoded with the platform default charset, not necessarily the
			// encoding the file declares.
			String payload = new String(bytes);
			System.out.println(payload);
			// Reading the error_code path gives an empty string for a response that has no error
			// element.
			String response = responseParser.parseWebServiceResponseStatus(payload, WebServiceResponseParser.WS_ERR_CODE_XPATH);
			System.out.println("Response : "+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
