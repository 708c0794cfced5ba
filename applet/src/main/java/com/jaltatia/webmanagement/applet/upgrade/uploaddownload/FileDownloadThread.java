/*
 * Worker that downloads each named file from the device's memory card into a local directory,
 * making one web-service call per file. The constructor copies everything from a FileDTO. run
 * splits the file list and derives the remote directory from its first element. For each file it
 * checks that the local target stays inside the chosen directory, calls
 * WebServiceApiAdapter.invokeAction with the remote path and the local File, and reports progress
 * in the shared log field. Whatever happens, the finally block re-enables the two buttons the
 * applet disabled.
 */
package com.jaltatia.webmanagement.applet.upgrade.uploaddownload;

import com.jaltatia.webmanagement.applet.upgrade.WebServiceApiAdapter;
import com.jaltatia.webmanagement.applet.upgrade.WebServiceResponseParser;

import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Downloads the selected memory card files from the device into the chosen local directory
 *
 */
public class FileDownloadThread implements Runnable {

    private String backupPath = "";

    private String ipAddress = "";

    private String fileName = "";

    private String userName = "";

    private String password = "";

    private final JButton downloadNow;

    private final JButton selectPath;

    private final JTextField textAreaLog;

    private final FileDTO threadDto;

    public FileDownloadThread(FileDTO threadDto) {
        this.backupPath = threadDto.getPath();
        this.ipAddress = threadDto.getIpAddress();
        this.fileName = threadDto.getFileName();
        this.userName = threadDto.getUserName();
        this.password = threadDto.getPassword();
        this.downloadNow = threadDto.getPerformNow();
        this.selectPath = threadDto.getSelectPath();
        this.textAreaLog = threadDto.getTextAreaLog();
        this.threadDto = threadDto;
    }


    public void run() {
        try {
        	System.out.println("Run download Thread..."+fileName+"****"+backupPath);
            WebServiceApiAdapter webServiceApiAdapter = new WebServiceApiAdapter(userName, password);
            String filePath = "";
        	System.out.println("Filenaem..."+fileName);
        	//Retrieve the Source path from Filename
        	String[] sourcePathArray = fileName.split("________");
        	String sourcePath = sourcePathArray[0];
        	System.out.println("File path..."+sourcePath);
        	if( sourcePath != null){
        		// Keeps only the directory part. The example becomes 'A:\dir\sub', then '\dir\sub'
        		// without the drive prefix, then '/dir/sub' with forward slashes, then 'dir/sub'
        		// once the leading slash is cut. Paths starting with '$' keep their backslashes. A
        		// first element with no backslash makes substring throw, which ends in 'File
        		// Download Failed...'.
        		sourcePath = sourcePath.substring(0,sourcePath.lastIndexOf("\\"));
        		if(sourcePath.startsWith("A:")){
        			sourcePath = sourcePath.replace("A:", "");
        		}
        		if(!sourcePath.startsWith("$")){
        			sourcePath = sourcePath.replace("\\", "/");
        		}
        		if(sourcePath.startsWith("/")){
        			sourcePath = sourcePath.substring(1);
        		}
        	}
        	int counter = 0;
        	for(String fileNameAry : sourcePathArray){
        		// Index 0 is the source path, so only later elements are downloaded.
        		if ( counter > 0 ) {
        			System.out.println("Filename"+backupPath+"\\"+fileNameAry);
        			File file = new File(backupPath+File.separator+fileNameAry);
        			// The check uses the raw name, before drive and slash rewriting. A name such
        			// as '../x' that resolves outside backupPath aborts the whole run, so no later
        			// file is fetched.
        			if (!isInsideDirectory(new File(backupPath), file)) {
        				throw new IOException("Invalid file name: " + fileNameAry);
        			}
        			if( fileNameAry != null && fileNameAry.startsWith("A:")){
        				fileNameAry = fileNameAry.replace("A:", "");
        			}
        			if(fileNameAry != null && !fileNameAry.startsWith("$")){
                		fileNameAry = fileNameAry.replace("\\", "/");
                	}
                	if(fileNameAry.startsWith("/")){
                		fileNameAry = fileNameAry.substring(1);
                	}
                	// With the example, 'a.txt' gives 'dir/sub/a.txt'. Only spaces are
                	// percent-encoded below, so 'my file.txt' is sent as 'my%20file.txt'.
                	filePath = sourcePath+"/"+fileNameAry;
            		System.out.println("finalName for file.."+filePath);
            		System.out.println("Before webservice call..GET<TO>https://<HOST>:8443/ws/memorycard/"+filePath.replaceAll(" ", "%20"));

                    String downloadResponse = webServiceApiAdapter.invokeAction("GET<TO>https://<HOST>:8443/ws/memorycard/"+filePath.replaceAll(" ", "%20"),
                    															ipAddress,
                    															file);
                    System.out.println("Download Response="+downloadResponse);
                    // The parsed status is only printed; the per-file message is set for any
                    // non-null response.
                    String status = null;
                    if(downloadResponse != null){
                    	WebServiceResponseParser webServiceResponseParser = new WebServiceResponseParser();
                        status = webServiceResponseParser.parseWebServiceResponseStatus(downloadResponse,
                                                                                WebServiceResponseParser.WS_STATUS_XPATH);
                        System.out.println("Status="+status);
                        textAreaLog.setText("File "+fileNameAry+" Download Completed.");
                    }
        		}
        		counter++;
        	}
        	 textAreaLog.setText("Download Completed.Please check files at above Path");
        }
        catch (Exception e) {
            e.getMessage();
            System.out.println("Downloading Failed : " + e.toString());
            textAreaLog.setText("File Download Failed...");
        } finally {
        	downloadNow.setEnabled(true);
        	selectPath.setEnabled(true);
        }
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. The trailing separator
     * stops a sibling such as '/tmp/dl2/x' from matching the base '/tmp/dl'.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
