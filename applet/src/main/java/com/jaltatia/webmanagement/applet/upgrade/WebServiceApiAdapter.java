package com.jaltatia.webmanagement.applet.upgrade;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 *  The class supports all major actions to the WebService wrapper.
 *  Usage
 *  ----------
 *  WebServiceApiAdapter wa = new WebServiceApiAdapter("admin", "<password>");
 *  String resultBuff = wa.invokeAction(WebServiceApiAdapter.DO_UPGRADE, "127.0.0.1");
 *	OR For action with a file
 *	File tmp = new File("/tmp/upload.txt");
 *  String resultBuff = wa.invokeAction(WebServiceApiAdapter.UPLOAD_FILE, "127.0.0.1", tmp);
 *  ------------
 *  ERRORS
 *  ============
 *  On Error, first three digits represent the HTTP error code, the rest is the http error text, example:
 *  402:Payment Required
*/
public class WebServiceApiAdapter {

	/** HTTP Method Destination seperatore pattern */
	private final String SEPARATOR_PATTERN = "<TO>";
	/** HTTP Host Pattern */
	private final String HOST_PATTERN = "<HOST>";
	/** HTTP Parameter Pattern */
	private final String PARAM_PATTERN = "<?>";
	/** Chart set used by encoding */
	private final String CHARSET = "UTF-8";
	/** Content boundry */
	private final static String boundary = "abcde12345";
	/** HTTTP method */
	private String method;
	/** HTTP URI */
	private String uri;
	/** FOR Basic authentication */
	private final String userName;
	/** FOR Basic authentication */
	private final String password;

	static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}
	} };

	// called only for a host name that the certificate does not name
	static final HostnameVerifier hv = new HostnameVerifier() {
		public boolean verify(String urlHostName, SSLSession session) {
			return false;
		}
	};

	/*
	*	&&&&&&&&&&&&&&&&&&&&&&&&&&&&& ENCODING CONSTANTS &&&&&&&&&&&&&&&&&&&&&&&&&&&&
	*/
	private static final char[] chrMap;
	static {
		int i = 0;
		// Base64 alphabet
		chrMap = new char[64];
		for (char c = 'A'; c <= 'Z';)
			chrMap[i++] = c++; // A-Z
		for (char c = 'a'; c <= 'z';)
			chrMap[i++] = c++; // a-z
		for (char c = '0'; c <= '9';)
			chrMap[i++] = c++; // 0-9
		chrMap[i++] = '+';
		chrMap[i++] = '/'; // +/
	}

	/*
	*	&&&&&&&&&&&&&&&&&&&&&&&&&&&&& STATIC WEBSERVICE HANDLER CONSTANTS &&&&&&&&&&&&&&&&&&&&&&&&&&&&
	*/
	public static final String GET_BACKUP_FILE = "GET<TO>https://<HOST>:8443/ws/memorycard";
	public static final String GET_DIR = "GET<TO>https://<HOST>:8443/ws/filesys?file=SYSTEM\\ws\\br\\";
	public static final String IMAGE_BACKUP_PAYLOAD = "GET<TO>https://<HOST>:8443/ws/archiver/image_backup/payload.xml";
	public static final String RECONSILE_PAYLOAD = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/reconcile_payload";
	public static final String COMMIT_PAYLOAD = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/commit_payload";
	public static final String PUT_RESTORE_FILE = "POST<TO>https://<HOST>:8443/ws/filesys?type=file&file=SYSTEM\\ws\\br\\";
	public static final String PUT_RESTORE_DIR = "POST<TO>https://<HOST>:8443/ws/filesys?type=dir&file=SYSTEM\\ws\\br\\";
	public static final String PUSH_UPGRADE_FILE = "POST<TO>https://<HOST>:8443/ws/filesys?type=upgrade&file="; // file name to be appended
	public static final String START_IMAGE_BACKUP = "POST<TO>https://<HOST>:8443/ws/archiver/image_backup/";
	public static final String CANCEL_IMAGE_BACKUP = "POST<TO>https://<HOST>:8443/ws/archiver/image_backup/cancel";
	public static final String GET_IMAGE_BACKUP_PROGRESS = "GET<TO>https://<HOST>:8443/ws/archiver/image_backup/get_progress";
	public static final String START_IMAGE_RESTORE = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/";
	public static final String CANCEL_IMAGE_RESTORE = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/cancel";
	public static final String GET_IMAGE_RESTORE_PROGRESS = "GET<TO>https://<HOST>:8443/ws/archiver/image_restore/get_progress";
	public static final String DELTA_INVENTORY_POST = "POST<TO>https://<HOST>:8443/ws/upgrade/delta_inventory";
	public static final String DELTA_INVENTORY_GET = "GET<TO>https://<HOST>:8443/ws/upgrade/delta_inventory";
	public static final String UPDATE_TIME_STAMP = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/stamp_staged_inventory";
	public static final String UPGRADE_GET_PROGRESS = "GET<TO>https://<HOST>:8443/ws/upgrade/get_progress";
	public static final String DO_UPGRADE = "POST<TO>https://<HOST>:8443/ws/upgrade/do_upgrade";
	public static final String UPLOAD_FILE = "POST<TO>https://<HOST>:8443/ws/filesys?type=file&file=";

	/**
	 * Constructor with initialization parameters
	 * @param userName 
	 * @param password
	 */
	public WebServiceApiAdapter(String userName, String password) {
		this.userName = userName;
		this.password = password;
		setUpSSLSecurity();
	}

	/**
	 * Resets all persistence variable
	 */
	public void reset() {
		method = null;
		uri = null;
	}

	/**
	 * Invokes an action with server IP specified. This action has no parameter
	 * 
	 * @param actionWSName The name of the action that is to be invoked 
	 * @param serverIP The IP of the server 
	 * @return a String value that represents http response message
	 * @throws Exception on Error
	 */
	public String invokeAction(String actionWSName, String serverIP) throws Exception {
		return invokeAction(actionWSName, serverIP, null, null, new String[0]);
	}

	/**
	 * Invokes an action with server IP specified. This action has no parameter.
	 * It also pushes the entity content to he server.
	 * 
	 * @param actionWSName The name of the action that is to be invoked 
	 * @param serverIP The IP of the server
	 * @param payload A String value that is used as the entity part. 
	 * @return a String value that represents http response message
	 * @throws Exception on Error
	 */
	public String invokeAction(String actionWSName, String serverIP, String payload) throws Exception {
		return invokeAction(actionWSName, serverIP, payload, null);
	}

	/**
	 * Invokes an action with server IP specified, optionally sending a file and parameters
	 * 
	 * @param actionWSName The name of the action that is to be invoked 
	 * @param serverIP The IP of the server
	 * @param binaryFile The file that is sent (POST/PUT) or receives the response (GET)
	 * @param actionParam One or more parameter that are to be passed to the action N.B: to make a call with 1 parameter is OK. In case of more, all values are joined by colon(:) 
	 * @return a String value that represents http response message
	 * @throws Exception on Error
	 */
	public String invokeAction(String actionWSName, String serverIP, File binaryFile, String... actionParam) throws Exception {
		return invokeAction(actionWSName, serverIP, null, binaryFile, actionParam);
	}

	/**
	 * Invokes an action with server IP specified, optionally with parameters.
	 * It also pushes the entity content to he server.
	 * 
	 * @param actionWSName The name of the action that is to be invoked 
	 * @param serverIP The IP of the server
	 * @param payload A String value that is used as the entity part
	 * @param binaryFile The file that is sent (POST/PUT) or receives the response (GET)
	 * @param actionParam One or more parameter that are to be passed to the action N.B: to make a call with 1 parameter is OK. In case of more, all values are joined by colon(:) 
	 * @return a String value that represents http response message
	 * @throws Exception on Error
	 */
	public String invokeAction(String actionWSName, String serverIP, String payload, File binaryFile, String... actionParam) throws Exception {
		String retBuff = null;
		if (actionWSName != null && serverIP != null) {
			readURIandMethod(actionWSName);
			if (method == null || uri == null)
				throw new Exception("Bad action or not specified");
			String requestUri;
			if (uri.indexOf("<?>") < 0) {
				requestUri = modifyUri(uri, serverIP);
			} else if (actionParam != null && actionParam.length != 0) {
				requestUri = modifyUri(uri, serverIP, actionParam);
			} else {
				throw new Exception("No parameter specified");
			}

			retBuff = invokeWebService(method, requestUri, binaryFile, payload);
		}
		return retBuff;
	}
	/////&&&&&&&&&&&&&&&&&&&&&&&&&&PRIVATE IMPLEMENTATIONS########################
	/**
	 * Reads the HTTP  verb and URI from param string
	 * @param str
	 * @throws Exception
	 */
	private void readURIandMethod(String str) throws Exception {
		try {
			if (str != null && str.trim().length() > 0) {
				String[] val = str.trim().split(SEPARATOR_PATTERN);
				this.method = val[0];
				this.uri = val[1];
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Replaces HTTP Host and all parameters in URI
	 */
	private String modifyUri(String templateURLStr, String hostAddr, String... params) throws Exception {
		String retStr = null;
		if (templateURLStr != null && hostAddr != null) {
			retStr = templateURLStr.replace(HOST_PATTERN, hostAddr);
			if (templateURLStr.indexOf(PARAM_PATTERN) >= 0 && params != null && params.length != 0) {
				if (params.length == 1) {
					retStr = retStr.replace(PARAM_PATTERN, URLEncoder.encode(params[0], CHARSET));
				} else {
					StringBuffer buff = new StringBuffer();

					for (String param : params) {
						buff.append(param).append(":");
					}
					buff.deleteCharAt(buff.length() - 1);
					retStr = retStr.replace(PARAM_PATTERN, URLEncoder.encode(buff.toString(), CHARSET));
				}
			}
		} else {
			throw new Exception("IP is required");
		}

		return retStr;
	}

	/**
	 * Sets up HTTPS: only a device whose certificate the JVM trusts, for its host name, is accepted
	 */
	private void setUpSSLSecurity() {
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("SSL");
			// the JVM's trusted certificates decide which servers are trusted
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
			System.setProperty("http.keepAlive", "false");
		} catch (KeyManagementException kme) {
			System.out.println("Exception occured in sslsecurity: " + kme.toString());
		} catch (Exception e) {
			System.out.println("Exception occured in sslsecurity: " + e.toString());
		}
	}

	/**
	 * Sets request headers for all HTTP method calls
	 * @param connection
	 */
	private void setCommonRequestHeaders(HttpURLConnection connection) {
		if (connection != null) {

			connection.setRequestProperty("Authorization", "Basic " + encodeString((this.userName + ":" + this.password).getBytes(), 0, (this.userName + ":" + this.password).getBytes().length));
			connection.setRequestProperty("User-Agent", "Jaltatia-WebAdmin Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401");
			connection.setRequestProperty("Accept-Charset", CHARSET);
			connection.setRequestProperty("Accept", "text/plain, text/xml, text/html, image/gif, image/jpeg");
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
		}
	}

	/**
	 * Enable I/O for Post and Put method
	 * @param connection
	 */
	private void setRequestIO4PostAndPut(HttpURLConnection connection) {
		if (connection != null) {
			connection.setDoOutput(true);
		}
	}

	/**
	 * Sets Request Header for Content-Type as multipart data. 
	 * It is used for file transfer
	 * @param connection
	 * @param file
	 */
	private void setRequestHeaders4FileTransfer(HttpURLConnection connection, File file) {
		if (connection != null && file != null) {
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Content-Length", "" + Long.toString(79 + file.getName().length() + 24 + file.length() + 18));
		}
	}

	/**
	 * Sets Request Header for Content-Type as text data. 
	 * It is used for pushing payload
	 * @param connection
	 * @param payload
	 */
	private void setRequestHeaders4XmlPayload(HttpURLConnection connection, String payload) {
		if (connection != null && payload != null) {
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("Content-Length", "" + payload.length());
		}
	}

	/**
	 * Sets headers for a request without content
	 * @param connection
	 */
	private void setContetType4GetAndDelete(HttpURLConnection connection) {
		if (connection != null) {
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("Content-Length", "0");
		}
	}

	/**
	 * Streams data to the server. Data is normally a file content. 
	 * @param connection
	 * @param file
	 * @throws Exception
	 */
	private void flushFile(HttpURLConnection connection, File file) throws Exception {
		if (connection != null && file != null) {
			connection.connect();
			OutputStream out = connection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			BufferedInputStream bufInput = null;
			try {
				dos.writeBytes("--" + boundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"binaryFile\"; filename=\"" + file.getName() + "\"" + "\r\n");
				dos.writeBytes("Content-Type: binary" + "\r\n");
				dos.writeBytes("\r\n");

				bufInput = new BufferedInputStream(new FileInputStream(file));
				byte[] buf = new byte[1024];
				int bytesRead = 0;

				while ((bytesRead = bufInput.read(buf)) > 0) {
					dos.write(buf, 0, bytesRead);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + boundary + "--" + "\r\n");

				dos.flush();
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			} finally {
				if (bufInput != null) {
					bufInput.close();
				}
			}
			dos.close();
			out.close();
		}
	}

	/**
	 * Streams data to the server. Data is normally some text content. 
	 * @param connection
	 * @param payload
	 * @throws Exception
	 */
	private void flushXmlPayload(HttpURLConnection connection, String payload) throws Exception {
		if (connection != null && payload != null) {
			OutputStream out = connection.getOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, CHARSET), true);

			pw.println(payload);

			out.flush();
		}
	}

	/**
	 * Reads response data and writes the same in a given file
	 * @param connection
	 * @param file
	 * @throws Exception
	 */
	private void readFileResponse(HttpURLConnection connection, File file) throws Exception {
		if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			if (file != null) {
				BufferedOutputStream bos = null;
				try {

					bos = new BufferedOutputStream(new FileOutputStream(file));
					BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
					int i;
					byte[] b = new byte[1024];
					while ((i = bis.read(b)) != -1) {
						bos.write(b, 0, i);
					}
					bos.flush();
				} finally {
					if (bos != null) {
						bos.close();
					}
				}
			}
		} else {
			if (null == connection) {

				throw new Exception("500:Internal_conection_Error");
			}
			throw new Exception(connection.getResponseCode() + ":" + connection.getResponseMessage());
		}
	}

	/**
	 * Reads String type response data
	 * @param connection
	 * @param retbuff
	 * @throws Exception
	 */
	private void readXmlResponse(HttpURLConnection connection, StringBuffer retbuff) throws Exception {
		try {
			if (connection != null && (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)) {
				if (retbuff != null) {
					int buffLen = 1024;
					char[] byteBuff = new char[buffLen];
					int bytesRead = 0;
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), CHARSET));
					while ((bytesRead = in.read(byteBuff)) != -1) {
						retbuff.append(new String(byteBuff, 0, bytesRead));
					}
				}
			} else {
				if (null == connection) {
					throw new Exception("500:Internal_conection_Error");
				}
				throw new Exception(connection.getResponseCode() + ":" + connection.getResponseMessage());
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Invokes Rest WebService
	 * @param method
	 * @param uri
	 * @param file
	 * @param payload
	 * @throws Exception
	 */
	private String invokeWebService(String method, String uri, File file, String payload) throws Exception {
		if (method != null && uri != null) {

			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(180000);
			connection.setReadTimeout(210000);
			StringBuffer retBuff = new StringBuffer();
			try {
				setCommonRequestHeaders(connection);
				connection.setRequestMethod(method);
				if ("POST".equals(method) || "PUT".equals(method)) {
					setRequestIO4PostAndPut(connection);
					if (file != null) {
						setRequestHeaders4FileTransfer(connection, file);
						flushFile(connection, file);
					} else if(payload !=null) {
						setRequestHeaders4XmlPayload(connection, payload);
						flushXmlPayload(connection, payload);
					}else {
						setContetType4GetAndDelete(connection);
						connection.connect();
					}
					readXmlResponse(connection, retBuff);
				} else if ("GET".equals(method) || "DELETE".equals(method)) {
					setContetType4GetAndDelete(connection);
					connection.connect();
					if (file != null) {
						if ("GET".equals(method)) {
							readFileResponse(connection, file);
							retBuff.append("File Returned");
						}
					} else {
						readXmlResponse(connection, retBuff);
					}
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			} finally {
				connection.disconnect();
			}
			return retBuff.toString();
		} else {
			throw new Exception("Insufficient parameters");
		}
	}

	/**
	 * Encodes bytes as Base64
	 * 
	 * @param b byte array 
	 * @param offSt offset from start
	 * @param len The total length of bytes to encode
	 * @return encoded String.
	 */
	private static String encodeString(byte[] b, int offSt, int len) {
		// Number of encoded characters without padding
		int oDataLen = (len * 4 + 2) / 3;
		// Output length including padding
		char[] outa = new char[(len + 2) / 3 * 4];
		int op = 0;
		int ip = offSt;
		int iEnd = offSt + len;
		while (ip < iEnd) {
			int b0 = b[ip++] & 0xff;
			int b1 = ip < iEnd ? b[ip++] & 0xff : 0;
			int b2 = ip < iEnd ? b[ip++] & 0xff : 0;
			int o0 = b0 >>> 2;
			int o1 = ((b0 & 3) << 4) | (b1 >>> 4);
			int o2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			int o3 = b2 & 0x3f;
			outa[op++] = chrMap[o0];
			outa[op++] = chrMap[o1];
			outa[op] = op < oDataLen ? chrMap[o2] : '=';
			op++;
			outa[op] = op < oDataLen ? chrMap[o3] : '=';
			op++;
		}
		return new String(outa);
	}

	/*
	*	######################################### PUBLIC UTILITY ##############################################
	*/
	public static void main(String[] args) throws Exception {
	}

	static class AbgEmAuthenticator extends Authenticator {
		String kuser = "Administrator";
		String kpass = "Administrator";

		public AbgEmAuthenticator(String usr, String pass) {
			this.kuser = usr;
			this.kpass = pass;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			// getRequestingScheme() is not checked, the same credentials are used for every scheme.
			return (new PasswordAuthentication(kuser, kpass.toCharArray()));
		}
	}

	public static class AbgEmHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
}
