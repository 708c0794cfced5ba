package com.jaltatia.webmanagement.applet.upgrade;

import com.jaltatia.webmanagement.applet.UpgradeDTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class performs custom parsing of the xml response received by webservice call
 *
 */

public class WebServiceResponseParser {

	/**
	 * Xpath expressions are used for queries to fetch information for XML.Makes queries to fetch relevant information from the xpath expression
	 * passed as  argument to receive Web Service
	 */
	public static final String WS_STATUS_XPATH = "//response/@status";

	/**
	 * Xpath expressions for the error message tag in the response
	 */
	public static final String WS_ERR_CODE_XPATH = "//error/error_code/text()";

	/**
	 * This is the name of the subtag which consists of error description in the xml message
	 */
	public static final String WS_ERR_DESC_XPATH = "//error/error_desc/text()";

	/**
	 * This is the name of the sub tag which details that backup has been initialized
	 */
	public static final String WS_TAG_BACKUP_STARTED_STATUS = "//response/data/ws_object/backup/backup_image/backup_status/text()";

	/**
	 * This is the name of the sub tag which details that restore has been initialized
	 */
	public static final String WS_TAG_RESTORE_STARTED_STATUS = "//response/data/ws_object/restore/restore_image/restore_status/text()";

	/**
	 * This is the name of the sub tag which consists of current task details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_CURRENT_TASK = "//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()";

	/**
	 * This is the name of the sub element which consists of current step details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_CURRENT_STEP = "//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()";

	/**
	 * This is the name of the sub element which consists of current status details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_CURRENT_STATUS = "//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()";

	/**
	 * This is the name of the sub element which consists of previous task details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_PREV_TASK = "//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()";

	/**
	 * This is the name of the sub element which consists of previous step details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_PREV_STEP = "//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()";

	/**
	 * This is the name of the sub element which consists of previous status details while upgrading
	 */
	public static final String WS_TAG_UPGRADE_PREV_STATUS = "//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()";
	/**
	 * Element names compared against the first element child of each progress element in
	 * parseBackupProgress. The init, complete and idle tags count only when their text is "true",
	 * ignoring case.
	 */
	public static final String WS_PROGRESS_TAG = "progress";
	public static final String WS_BACKUP_INIT_TAG = "backup_initialising";
	public static final String WS_RESTORE_INIT_TAG = "restore_initialising";

	/**
	 * Name of the tag which consists of percentage completion
	 */

	public static final String WS_PERCENT_COMPLETE_TAG = "percent_complete";

	/**
	 * Name of the tag which shows that backup has been completed
	 */

	public static final String WS_BACKUP_COMPLETE_TAG = "backup_complete";

	/**
	 * Name of the tag which shows that backup state is idle
	 */

	public static final String WS_BACKUP_IDLE_TAG = "backup_idle";

	/**
	 * Name of the tag which shows that restore state is idle
	 */

	public static final String WS_RESTORE_IDLE_TAG = "restore_idle";

	/**
	 * Name of the tag which shows that restore has been completed
	 */

	public static final String WS_RESTORE_COMPLETE_TAG = "restore_complete";

	/**
	 * Parses the XML input returned by a web service with the provided web service XPath expression()
	 * This method is being used to retrieve the current status of the operation running in the server.

	 * @param response webservice response
	 * @param tagName name of the tag to be parsed
	 */

	public String parseWebServiceResponseStatus(String response, String tagName) {
		// Stays null when parsing or the XPath evaluation fails, so callers must handle null. A
		// well-formed response without the node yields an empty string instead, because a
		// string-valued XPath over an empty node-set gives an empty string.
		String value = null;
		try {
			XPath xPath = XPathFactory.newInstance().newXPath();
			org.w3c.dom.Document document = getParserDocument(response);
			value = xPath.compile(tagName).evaluate(document);
		} catch (Exception e) {
			System.out
					.println("Error in parsing XML " + tagName + " from web service response xml " + response
							+ " . Cause: " + e.getMessage());
		}
		return value;
	}

	/**
	 * Logs and rethrows, so each caller's own catch decides the fallback value. A null responseXml
	 * also fails here.
	 */
	private org.w3c.dom.Document getParserDocument(String responseXml) throws Exception {
		org.w3c.dom.Document doc = null;
		try {
			ByteArrayInputStream sourcebis = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// external entities are resolved to empty content
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			doc = db.parse(sourcebis);
		} catch (Exception ee) {
			System.out.println("Error in getDocument : " + ee.toString());
			throw ee;
		}

		return doc;
	}

	/*
	 * Method to parse the backup progress status from the xml response message We report backup as "STARTED" to let the applet
	 * know that the backup task has been submitted to the server for deployment
	 *
	 * @param WSResponse XML response message from Server
	 * @param operation Type of operation.Can be backup or restore
	 * @return progress Current status of task in server
	 */

	public String parseBackupProgress(String WSResponse, String operation) {
		// Returns "" when the status is neither "1" nor "0" or parsing fails, and "ERROR" for
		// status "0". Otherwise it returns "STARTED", the raw percent text or "100". Later
		// progress elements overwrite earlier ones, so the last match wins.
		String progress = "";
		try {
			XPath xPath = XPathFactory.newInstance().newXPath();
			org.w3c.dom.Document document = getParserDocument(WSResponse);
			String status = xPath.compile(WS_STATUS_XPATH).evaluate(document);
			if ("1".equals(status)) {
				// A second document is built from a character reader, and only its progress
				// elements are read. The first document serves only the status check.
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				db.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(WSResponse));
				org.w3c.dom.Document docResponse = db.parse(inputSource);
				NodeList nodes = docResponse.getElementsByTagName(WS_PROGRESS_TAG);
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						Node elementNode = element.getFirstChild();
						// Skips whitespace text before the first child element. Each progress
						// element needs an element child; otherwise the walk runs past the last
						// sibling, the exception ends the loop, and progress keeps its last value.
						while (elementNode.getNodeType() != Node.ELEMENT_NODE) {
							elementNode = elementNode.getNextSibling();
						}
						Element elem = (Element) elementNode;
						String currentElementName = elem.getNodeName();
						String nodeValue = elem.getTextContent();
						// Any operation other than "backup" is handled as a restore.
						if (operation.equals("backup")) {
							if (WS_BACKUP_INIT_TAG.equals(currentElementName) && "true".equalsIgnoreCase(nodeValue)) {
								progress = "STARTED";
							} else if (WS_PERCENT_COMPLETE_TAG.equals(currentElementName)) {
								progress = nodeValue;
							} else if (WS_BACKUP_COMPLETE_TAG.equals(currentElementName)
									&& "true".equalsIgnoreCase(nodeValue)) {
								// Both a completed backup and an idle backup report "100".
								progress = "100";
							} else if (WS_BACKUP_IDLE_TAG.equals(currentElementName)
									&& "true".equalsIgnoreCase(nodeValue)) {
								progress = "100";
							}

						} else {
							if (WS_RESTORE_INIT_TAG.equals(currentElementName) && "true".equalsIgnoreCase(nodeValue)) {
								progress = "STARTED";
							} else if (WS_PERCENT_COMPLETE_TAG.equals(currentElementName)) {
								progress = nodeValue;
							} else if (WS_RESTORE_COMPLETE_TAG.equals(currentElementName)
									&& "true".equalsIgnoreCase(nodeValue)) {
								progress = "100";
							} else if (WS_RESTORE_IDLE_TAG.equals(currentElementName)
									&& "true".equalsIgnoreCase(nodeValue)) {
								progress = "100";
							}

						}
					}
				}
			} else if ("0".equals(status)) {
				progress = "ERROR";
			}
		} catch (Exception e) {
			System.out.println("Error in parseProgress : " + e.toString());
		}

		return progress;
	}

	/**
	 * Builds one path per entry element. Within an entrySet, a tgtPath child sets the prefix for
	 * the entry elements after it, with "." meaning no prefix. The prefix resets for every
	 * entrySet. Example: tgtPath "cfg" and an entry whose first element child holds "a\b.txt" give
	 * "cfg/a/b.txt". On a parse error, the paths collected so far are returned.
	 */
	public List<String> parsePayLoadResponse(String WSResponse) {

		List<String> list = new ArrayList<String>();
		try {

			Document handlerResponse = null;

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(WSResponse));
			handlerResponse = db.parse(inputSource);
			NodeList nodes = handlerResponse.getElementsByTagName("entrySet");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					NodeList nodesList = element.getChildNodes();
					String path = "";
					for (int j = 0; j < nodesList.getLength(); j++) {
						Node childNode = nodesList.item(j);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) childNode;
							String currentElementName = elem.getNodeName();
							String currentElementValue = elem.getTextContent();
							if(currentElementName.equalsIgnoreCase("tgtPath")) {
								path = currentElementValue;
								if(path.equals("."))
									path = "";
							} else if (currentElementName.equalsIgnoreCase("entry")) {
								// Only the first element child of an entry is used. An entry
								// without one ends parsing, and the list keeps what was added
								// before.
								Node temp = elem.getFirstChild();
								while (temp.getNodeType() != Node.ELEMENT_NODE) {
									temp = temp.getNextSibling();
								}
								Element elemanother = (Element) temp;
								String elementValue = elemanother.getTextContent();
								if(!path.equals("")) {
									elementValue = path + "/" + elementValue;
								}
								list.add(elementValue.replace('\\', '/'));


							}

						}
					}
				}
			}

		} catch (IOException e) {
			System.out.println("Error in parseProgress : " + e.toString());
		} catch (SAXException e) {
			System.out.println("Error in parseProgress : " + e.toString());
		} catch (Exception e) {
			System.out.println("Error in parseProgress : " + e.toString());
		}

		return list;
	}



	/**
	 * Builds one UpgradeDTO per entry that has an fNm child. urlPath works as a prefix like
	 * tgtPath above, but backslashes are kept. Example: urlPath "fw" and fNm "a.bin" give the file
	 * name "fw/a.bin". A dT is taken only after fNm in the same entry.
	 */
	public List<UpgradeDTO> parseDeltaInvResponse(String WSResponse) {

		List<UpgradeDTO> list = new ArrayList<UpgradeDTO>();
		try {

			Document handlerResponse = null;

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(WSResponse));
			handlerResponse = db.parse(inputSource);
			NodeList nodes = handlerResponse.getElementsByTagName("entrySet");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					NodeList nodesList = element.getChildNodes();
					String path = "";
					for (int j = 0; j < nodesList.getLength(); j++) {
						Node childNode = nodesList.item(j);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) childNode;
							String currentElementName = elem.getNodeName();
							String currentElementValue = elem.getTextContent();
							if(currentElementName.equalsIgnoreCase("urlPath")) {
								path = currentElementValue;
								if(path.equals("."))
									path = "";
							} else if (currentElementName.equalsIgnoreCase("entry")) {
								NodeList entries = elem.getChildNodes();
								boolean nameFlag = false;
								UpgradeDTO upDTO = new UpgradeDTO();
								for(int k=0; k < entries.getLength(); k++) {
									Node entryNode = entries.item(k);
									// Each element child is read, with or without whitespace
									// between the tags.
									if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
										Node temp = entryNode;
										if(temp != null) {
											String entryNameValue = temp.getNodeName();
											String entryValue = temp.getTextContent();
											if(entryNameValue.equalsIgnoreCase("fNm")) {
												if(!path.equals("")) {
													entryValue = path + "/" + entryValue;
												}
												upDTO.setFileName(entryValue);
												nameFlag = true;
											} else if (entryNameValue.equalsIgnoreCase("dT") && nameFlag == true){
												upDTO.setTimeStamp(entryValue);
											}
										}
									}
								}
								// Entries without fNm are dropped.
								if(nameFlag == true)
									list.add(upDTO);

							}

						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error in parseProgress : " + e.toString());
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println("Error in parseProgress : " + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error in parseProgress : " + e.toString());
		}

		return list;
	}


	public static void main(String args[]) {
	}

}
