/*
 * Sends HTTP and HTTPS requests to device web services and returns the response body as text, or
 * saves a downloaded file. A caller passes one of the action constants, a "METHOD<TO>URL" string.
 * invokeAction splits it into the method and uri fields, substitutes the host and any parameters
 * in modifyUri, and hands the result to invokeWebService, which sets headers, writes a file, XML
 * or empty body, and reads the reply. The method and uri fields carry state between calls, so one
 * instance serves one call at a time. The constructor also changes JVM-wide HTTPS defaults and the
 * keep-alive property.
 */
package com.jaltatia.webmanagement.applet.utils;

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
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class WebServiceApiAdapter {
	
	/**
	 * Markers inside the action constants: SEPARATOR_PATTERN splits the method from the URL,
	 * HOST_PATTERN is replaced by the IP, and PARAM_PATTERN by the encoded parameters.
	 */
	private final String SEPARATOR_PATTERN="<TO>";
	private final String HOST_PATTERN="<HOST>";
	private final String PARAM_PATTERN="<?>";
	private final String CHARSET="UTF-8";
	/**
	 * Written both in the multipart Content-Type header and in the body wrapper of flushFile, so
	 * both places share this one value.
	 */
	private final String boundary = "abcde12345";
	/**
	 * Set by readURIandMethod and read by invokeAction. They stay set after a call until the next
	 * action or reset overwrites them.
	 */
	private String method;
	private String uri;
	
	private final String userName;
	private final String password;
	
	/**
	 * Every construction reinstalls the default HTTPS socket factory and hostname verifier for the
	 * whole JVM, not just for this instance.
	 */
	public WebServiceApiAdapter(String ipoUserName, String ipoUserPassword) {
		userName=ipoUserName	;
		password=ipoUserPassword;		
		setUpSSLSecurity();
	}
	
	/**
	 * With both fields null, a following invokeAction with a blank action throws "Bad action or
	 * not specified" rather than reusing the last action.
	 */
	public void reset()
	{
		method=null;uri=null;
	}
	/**
	 * Sends no body and no parameters, so a URL containing the parameter marker fails with "No
	 * parameter specified".
	 */
	public String invokeAction(String wsUrl, String ip) throws Exception{
		return invokeAction(wsUrl, ip, null, null,new String[0]);
	}
	/**
	 * Resolves to the five-argument form with a null file and an empty parameter array. The
	 * payload is written only for POST or PUT.
	 */
	public String invokeAction(String wsUrl, String ip, String xmlPayload) throws Exception{
		return invokeAction(wsUrl, ip, xmlPayload, null);
	}	

	/**
	 * With GET the file is the download target. With POST or PUT it is uploaded as multipart
	 * content.
	 */
	public String invokeAction(String wsUrl, String ip, File sourceFile, String...params) throws Exception{
		return invokeAction(wsUrl, ip, null, sourceFile, params);
	}	
	
	/**
	 * Returns null without sending a request when wsUrl or ip is null. The action has to be parsed
	 * before the marker checks, because those checks read the uri field.
	 */
	public String invokeAction(String wsUrl, String ip, String xmlPayload, File sourceFile, String...params) throws Exception{		
		String result=null;
		if(wsUrl!=null && ip!=null)
		{
			readURIandMethod(wsUrl);
			String uriModified=null;
			//before validating the input, let's read info
			if(method==null || uri==null)
			{
				throw new Exception("Bad action or not specified");
			}
			
			//Validation
			if(uri.indexOf(PARAM_PATTERN)<0)
			{
				//ok no need for parameter
				uriModified=modifyUri(uri, ip);
			}
			else
			{//parameter required
				if(params==null || params.length==0)
				{
					throw new Exception("No parameter specified");	
				}
				uriModified=modifyUri(uri, ip, params);				
			}
			//invoke web service
			result=invokeWebService(method,uriModified, sourceFile, xmlPayload);				
		}		
		//returning the result
		return result;
	}
		

	/**
	 * Splits at the marker with String.split, which takes a regular expression; this marker has no
	 * special characters. Text without the marker gives one token, so reading tokens[1] throws,
	 * and the catch passes that on. A null or blank action changes nothing.
	 */
	private void readURIandMethod(String actionUri) throws Exception
	{
		try
		{
			if(actionUri!=null && actionUri.trim().length()>0)
			{
				actionUri=actionUri.trim();
				String[] tokens=actionUri.split(SEPARATOR_PATTERN);
				method=tokens[0];uri=tokens[1];
			}	
		}
		catch(Exception ex)
		{
			throw ex;
		}		
	}
	
	/**
	 * Replaces every host marker with ip, then every parameter marker with the URL-encoded
	 * parameters. Example: params "a" and "b" are joined as "a:b" and encoded once to "a%3Ab". The
	 * uri parameter hides the field of the same name.
	 */
	private String modifyUri(String uri, String ip, String...params) throws Exception{
		String modifiedUri=null;
		if(uri!=null && ip!=null)
		{
			//replace the host pattern with ip
			modifiedUri=uri.replace(HOST_PATTERN, ip);	
			//replace all parameter patterns with param value
			if(uri.indexOf(PARAM_PATTERN)>=0 && params!=null && params.length!=0)
			{
				if(params.length==1)
				{
					modifiedUri=modifiedUri.replace(PARAM_PATTERN, URLEncoder.encode(params[0],CHARSET));
				}
				else {
					StringBuffer colonAppendedParams=new StringBuffer();
					for(String p: params)
					{
						colonAppendedParams.append(p).append(":");
					}
					//remove the last colon
					colonAppendedParams.deleteCharAt(colonAppendedParams.length()-1);						
					modifiedUri=modifiedUri.replace(PARAM_PATTERN, URLEncoder.encode(colonAppendedParams.toString(),CHARSET));		
				}
			}			
		}	
		else{
			throw new Exception("IP is required");
		}
		return modifiedUri;
	}	
	

   /**
    * Installs a TLSv1.2 context without key managers of its own as the default for every later
    * HttpsURLConnection, together with the hostname verifier below. If the context cannot be
    * created, the exception is printed and the JVM defaults stay.
    */
   private void setUpSSLSecurity() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			// the JVM's trusted certificates decide which devices are trusted
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			// disable persistent connections
			System.setProperty("http.keepAlive", "false");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a trust manager that does not validate certificate chains
	 */
	  static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkClientTrusted(
                    X509Certificate[] certs, String authType) {
            }

            public void checkServerTrusted(
                    X509Certificate[] certs, String authType) {
            }
        } };
   /**
    * Returning false makes such a connection throw an IOException, so the certificate must name
    * the host used in the URL, that is, the ip passed to invokeAction.
    */
   static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
	        public boolean verify(String hostname, SSLSession session) {
	            // called only for a host name that the certificate does not name
	            return false;
	        }
	    };
	    
	    public static class AbgEmHostnameVerifier implements HostnameVerifier {
	    	
	        public boolean verify(String hostname, SSLSession session) {
	        	return true;
	        }
	    }  
	    /**
	     * Answers any Authenticator request with the username and password given to its
	     * constructor.
	     */
	    static class AbgEmAuthenticator extends Authenticator {
			String user="Administrator";
			String pass = "Administrator";
			public AbgEmAuthenticator(String username, String password) {
				user=username;
				pass=password;
			}
			public PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, pass.toCharArray());
			}
		}
	
	/**
	 * The Basic credential is the Base64 of "userName:password" in the platform default charset.
	 * For example, user "u" and password "p" give "dTpw".
	 */
	private void setCommonRequestHeaders(HttpURLConnection connection)
	{
		if(connection!=null)
		{
			if(connection instanceof HttpsURLConnection)//no credentials over plain HTTP
				connection.setRequestProperty("Authorization", "Basic " + encodeString((userName + ":" + password).getBytes(), 0, (userName + ":" + password).getBytes().length));
			connection
					.setRequestProperty("User-Agent",
							"Jaltatia-WebAdmin Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401");
			connection.setRequestProperty("Accept-Charset", CHARSET);
			connection.setRequestProperty("Accept",
					"text/plain, text/xml, text/html, image/gif, image/jpeg");
			connection.setDoInput(true);// allows to read data
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);		
		}
	}
	
	/**
	 * Must run before connect or getOutputStream, because the body writers below depend on it.
	 */
	private void setRequestIO4PostAndPut(HttpURLConnection connection)
	{
		if(connection!=null)
		{
			connection.setDoOutput(true);			
		}			
	}
	/**
	 * The length adds fixed counts to the file name length and the file size, so it has to change
	 * together with the wrapper text that flushFile writes.
	 */
	private void setRequestHeaders4FileTransfer(HttpURLConnection connection, File sourceFile)
	{		
		if(connection!=null && sourceFile!=null)
		{		
			connection
			.setRequestProperty(
					"Content-Type",
					"multipart/form-data; boundary="
							+ boundary);	
			connection.setRequestProperty("Content-Length",
					"" + Long.toString(79 + sourceFile.getName().length() + 24 + sourceFile.length() + 18));
		}		
	}	
	private void setRequestHeaders4XmlPayload(HttpURLConnection connection, String xmlPayload)
	{		
		if(connection!=null && xmlPayload!=null)
		{		
			connection.setRequestProperty("Content-Type",
					"text/xml; charset=" + CHARSET);	
			connection.setRequestProperty("Content-Length", xmlPayload.length() + "");
		}
	}
	/**
	 * Used for GET and DELETE, and for POST or PUT without a body. Each declares an empty XML
	 * body.
	 */
	private void setContetType4GetAndDelete(HttpURLConnection connection)
	{
		if(connection!=null)
		{
			connection
					.setRequestProperty("Content-Type", "text/xml; charset="+CHARSET);
			connection.setRequestProperty("Content-Length", "0");			
		}		
	}	
	/**
	 * Writes one multipart part named binaryFile: the boundary line, the disposition with the file
	 * name, a content type line, a blank line, the file bytes in 1024-byte chunks, then the
	 * closing boundary. A failure is rethrown as a plain Exception carrying only the message. The
	 * file stream is closed either way, but the output streams are closed only on success.
	 */
	private void flushFile(HttpURLConnection connection, File sourceFile)  throws Exception{
		if(connection!=null && sourceFile!=null)
		{
			connection.connect();
			OutputStream dataOut=connection.getOutputStream();
			DataOutputStream out = new DataOutputStream(dataOut);			
			BufferedInputStream bis=null;
			try{			    			
				// Start content wrapper:
			    out.writeBytes("--" + boundary + "\r\n");
			    out.writeBytes("Content-Disposition: form-data; " + "name=\"binaryFile\"; " + "filename=\""+ sourceFile.getName()+"\"" + "\r\n");
			    out.writeBytes("Content-Type: binary" + "\r\n");
			    out.writeBytes("\r\n");				    			    
				// File data
			    bis = new BufferedInputStream(new FileInputStream(sourceFile));			    
			    byte[] buffer = new byte[1024];				    
			    int length = 0;				    
			    while ((length = bis.read(buffer)) > 0) {
			        out.write(buffer, 0, length);
			    }				    
			    out.writeBytes("\r\n");  				    
			    
			    // End content wrapper:
			    out.writeBytes("--" + boundary + "--" + "\r\n");    
			    out.flush();		    			    
			}catch(Exception e)
			{
				throw new Exception(e.getMessage());
			}
			finally
			{
				if(bis!=null)bis.close();
			}
			out.close();
			dataOut.close();				
		}		
	}
	/**
	 * println adds the platform line separator after the payload, and the writer's auto-flush
	 * sends it. getOutputStream connects implicitly, so the headers must be set first.
	 */
	private void flushXmlPayload(HttpURLConnection connection, String xmlPayload)  throws Exception{
		if(connection!=null && xmlPayload!=null)
		{				    			
		    OutputStream dataOut=connection.getOutputStream();
		    PrintWriter writer = new PrintWriter(new OutputStreamWriter(dataOut, CHARSET), true);
		    writer.println(xmlPayload); 
		    dataOut.flush();		    			    
		}		
	}	

	/**
	 * A status other than 200 throws "code:message" before the file is opened. On 200 the whole
	 * body is copied into recivedFile, replacing its content.
	 */
	private void readFileResponse(HttpURLConnection connection, File recivedFile) throws Exception{
		if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
		{
			if(connection!=null && recivedFile!=null)
			{	    			
				BufferedOutputStream bos=null;			    			    
				try{
				    bos = new BufferedOutputStream(new FileOutputStream(recivedFile));
				    BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());				    
				    byte []data=new byte[1024];
				    int bytesRead=0;				  
				    // read through data
				    while((bytesRead=bis.read(data))!=-1){
				    	// write data to the file
				    	bos.write(data, 0, bytesRead);
				    }			    			    
				    bos.flush();				    			    
				}finally{
					//close file handle				
					if(bos!=null)bos.close();
				}
			}   			
		}
		else
		{
			throw new Exception(connection.getResponseCode()+":"+connection.getResponseMessage());
		}
	
	}	        
	/**
	 * Treats 200 and 202 alike and appends the body, decoded as UTF-8, to xmlResponse in 1024-char
	 * chunks. Any other status throws "code:message", for example "401:Unauthorized". Every
	 * exception is rethrown with its message only, so the type no longer tells I/O errors from
	 * HTTP errors.
	 */
	private void readXmlResponse(HttpURLConnection connection, StringBuffer xmlResponse) throws Exception{
		try
		{
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
			{	
				if(connection!=null && xmlResponse!=null)
				{			    			
				    char[] buffer = new char[1024]; 
				    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), CHARSET));
				    for(int charsRead=0;((charsRead=responseReader.read(buffer))!=-1);xmlResponse.append(new String(buffer,0,charsRead)));			    			   
				}				
			}
			else if(connection.getResponseCode()==HttpURLConnection.HTTP_ACCEPTED)
			{
				if(connection!=null && xmlResponse!=null)
				{			    			
				    char[] buffer = new char[1024]; 
				    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), CHARSET));
				    for(int charsRead=0;((charsRead=responseReader.read(buffer))!=-1);xmlResponse.append(new String(buffer,0,charsRead)));			    			    			    				
				}				
			}
			else
			{
				throw new Exception(connection.getResponseCode()+":"+connection.getResponseMessage());
			}
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	
	}	
	
	/**
	 * The connect timeout is 180000 ms and the read timeout 210000 ms. Headers are set before any
	 * body is written, because they cannot change once connected. For POST or PUT a file takes
	 * precedence over a payload. GET with a file downloads into it and returns "File Returned".
	 * DELETE with a file, or any other method, returns an empty string. The connection is closed
	 * in every case.
	 */
	private String invokeWebService(String method, String target, File sourceFile, String xmlPayload) throws Exception{		
		if(method!=null && target!=null)
		{
			URL url = new URL(target);
			HttpURLConnection connection= (HttpURLConnection) url.openConnection();		
			connection.setConnectTimeout(1000*60*3);
			connection.setReadTimeout(1000*60*3+30000);			
			StringBuffer responseBody=new StringBuffer();
			try
			{
				setCommonRequestHeaders(connection);
				connection.setRequestMethod(method);				
				if("POST".equals(method) || "PUT".equals(method))
				{					
					setRequestIO4PostAndPut(connection);	
					//adding to the body
					if(sourceFile!=null)
					{//file
						setRequestHeaders4FileTransfer(connection,sourceFile);
						flushFile(connection,sourceFile);	
					}
					else if(xmlPayload!=null)
					{						
						setRequestHeaders4XmlPayload(connection,xmlPayload);
						flushXmlPayload(connection,xmlPayload);
					}
					else
					{
						setContetType4GetAndDelete(connection);
						connection.connect();						
					}
					//read the response
					readXmlResponse(connection,responseBody);									
				}
				//GET or DELETE: read the result data from the WS server
			    else if("GET".equals(method) || "DELETE".equals(method))
				{
			    	setContetType4GetAndDelete(connection);
			    	connection.connect();
			    	if(sourceFile!=null)
			    	{//file
			    		if("GET".equals(method))
			    		{
			    			readFileResponse(connection,sourceFile);
			    			responseBody.append("File Returned");
			    		}			    			    		
			    	}
			    	else
			    	{//xml response
			    		readXmlResponse(connection,responseBody);			    		
			    	}						
				}
			}catch(Exception e)
			{					
				throw new Exception(e.getMessage());				
			}
			finally
			{
				connection.disconnect();				
			}
			return   responseBody.toString();						
		}
		else
		{
			throw new Exception("Insufficient parameters");
		}
	}
	
	
	//base64 encoding methods
	
	// mapping table from 6-bit nibbles to Base64 characters
	private static final char[] chrMap = new char[64];

	static {
		// Fills the Base64 alphabet by index: 0-25 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', 62 '+',
		// 63 '/'.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			chrMap[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			chrMap[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			chrMap[i++] = c;
		chrMap[i++] = '+';
		chrMap[i++] = '/';
	}

	/**************************************************************************
	 * Encodes a byte array into Base64 format. No blanks or line breaks are
	 * inserted in the output.
	 * 
	 * @param bytIn
	 *            an array containing the data bytes to be encoded.
	 * @param iOff
	 *            the offset of the first byte to encode.
	 * @param iLen
	 *            the number of bytes to encode.
	 * @return a string containing the Base64 encoded data.
	 */
	private static String encodeString(byte[] bytIn, int iOff, int iLen) {
		// Each pass takes up to three bytes, reading missing ones as 0, and emits four chars.
		// outLenEXPad counts the chars that carry data, and outLenINPad is the padded total;
		// positions from outLenEXPad on become '='. Example: iLen 1 gives outLenEXPad 2 and
		// outLenINPad 4, so the output is two data chars followed by "==".
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		int outLenEXPad = (iLen * 4+2) / 3;
		int outLenINPad = ((iLen + 2) / 3) * 4;
		char[] outChr = new char[outLenINPad]; 
		while (ip < iEnd) {
			int i0 = bytIn[ip++] & 0xff;
			int i1 = ip < iEnd ? bytIn[ip++] & 0xff : 0;
			int i2 = ip < iEnd ? bytIn[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			outChr[op++] = chrMap[o0];
			outChr[op++] = chrMap[o1];
			outChr[op] = op < outLenEXPad ? chrMap[o2] : '=';
			op++;
			outChr[op] = op < outLenEXPad ? chrMap[o3] : '=';
			op++;
		}
		return new String(outChr);
	}
	//Methods differentiation based on URL String ONLY
	public static final String GET_BACKUP_FILE="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/memorycard";//no need to give parameter
	public static final String GET_DIR="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/filesys?file=SYSTEM\\ws\\br\\";
	
	public static final String IMAGE_BACKUP_PAYLOAD="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_backup/payload.xml";//no need to give parameter
	
	public static final String RECONSILE_PAYLOAD="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/reconcile_payload";//no need to give parameter
	public static final String COMMIT_PAYLOAD="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/commit_payload";//no need to give parameter
	
	public static final String PUT_RESTORE_FILE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/filesys?type=file&file=SYSTEM\\ws\\br\\";
	public static final String PUT_RESTORE_DIR="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/filesys?type=dir&file=SYSTEM\\ws\\br\\";
	
	public static final String PUSH_UPGRADE_FILE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/filesys?type=upgrade&file=";
		
	public static final String START_IMAGE_BACKUP="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_backup/";
	public static final String CANCEL_IMAGE_BACKUP="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_backup/cancel"; //no param
	public static final String GET_IMAGE_BACKUP_PROGRESS="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_backup/get_progress"; //no param
	
	public static final String START_IMAGE_RESTORE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/";
	public static final String CANCEL_IMAGE_RESTORE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/cancel"; //no param
	public static final String GET_IMAGE_RESTORE_PROGRESS="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/get_progress"; //no param
	
	public static final String DELTA_INVENTORY_POST="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/upgrade/delta_inventory";
	public static final String DELTA_INVENTORY_GET="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/upgrade/delta_inventory"; //no params
	
	public static final String UPDATE_TIME_STAMP="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/archiver/image_restore/stamp_staged_inventory";
	
	public static final String UPGRADE_GET_PROGRESS="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/upgrade/get_progress"; //no params
	public static final String DO_UPGRADE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/upgrade/do_upgrade";
	public static final String PULL_UPGRADE="POST"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/upgrade/pull_upgrade";
	
	public static final String INV_URL="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/inventory.xml";//no need to give parameter
	public static final String System_URL="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/system";//no need to give parameter
	public static final String TimePROFIEL="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/admin/timeprofiles";//no need to give parameter
	public static final String USERS="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/admin/users";//no need to give parameter
	public static final String CONTROL_UNIT="GET"+"<TO>"+"https://"+"<HOST>"+":8443"+"/ws/admin/controlunits";//no need to give parameter

	/**
	 * These use plain http, so setCommonRequestHeaders sends no Authorization header with them.
	 */
	public static final String ISO_DOWNLOAD="GET"+"<TO>"+"http://"+"<HOST>"+":80"+"/release/Buildbot/ABE_dvds/Release_9_0/9.0.1(44)/abe-9.0.1-44_el6.iso";//no need to give parameter
	public static final String ISO_DOWNLOAD_path="GET"+"<TO>"+"http://"+"<HOST>"+":8000"+"/jaltatia/uws/9.0.1-44/Linux/UpPackInv.xml";//no need to give parameter
	public static final String VMPRO_CONFIG_UPLOAD_POST="POST"+"<TO>"+"http://"+"<HOST>"+":6443"+"/WebManagement/ws/filesys/uploadISO";//no need to give parameter
	public static final String VMPRO_CONFIG_UPLOAD_POST1="POST"+"<TO>"+"http://"+"<HOST>"+":8443"+"/ws/filesys/";//no need to give parameter
	
}
