/*
 * Runs a device upgrade on a worker thread and reports to Swing widgets as it goes. It reads an
 * inventory file from the chosen folder and posts it to the delta_inventory service, then polls
 * get_progress until the delta step completes. It fetches the list of files the device needs and
 * uploads each one, trying up to three times. After adjusting binaries for the edition, it posts
 * do_upgrade with an XML list of WebManagement folders and images and polls until the committing
 * step completes. The static thread field doubles as a cancel flag, checked in the delta poll,
 * before each upload and once after uploads.
 */
package com.jaltatia.webmanagement.applet;

import com.jaltatia.webmanagement.applet.utils.WebServiceApiAdapter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class UpgradeThread implements Runnable 
{
	/**
	 * Copied once from the ThreadDTO in the constructor; upgradePath is both the folder the
	 * inventory file is read from and the base that uploaded file names are appended to.
	 */
	private String upgradePath = "", ipAddress = "", fileName = "", userName = "", password = "";
	private JTextField textAreaLog;
	private JProgressBar progress;
	private JButton upgradeNow;
	private JButton selectPath;
	/**
	 * These task, step and status strings are compared with text nodes from get_progress to tell
	 * which phase the device reports and whether it ended.
	 */
	private String delta_upgrade_task = "deltaInventory";
	private String delta_upgrade_step = "deltaing";
	private String reboot_step = "rebooting";
	private String upgrade_task = "upgrade";
	private String upgrade_step_commiting = "committing";
	private String idle_task = "idle";
	private String status_completed = "completed";
	private String status_failed = "failed";
	private ThreadDTO threadDto;
	/**
	 * Shared by every instance: run stores its own thread here, and the loops stop with "Upgrade
	 * Cancelled" once another thread has written a different value. Volatile makes that write
	 * visible to the running loop without locking.
	 */
	public static volatile Thread thread = null;
	private String ipoEdition = "";
	/**
	 * Each entry is appended to SYSTEM\PRIMARY\WebManagement in generateXml and sent as a record
	 * of type dir.
	 */
	private final String[] dirList = {"\\images\\chart","\\images\\flash","\\images\\gxt","\\images\\webmanagement","\\images\\default\\window","\\images\\default\\dd",
			"\\images\\default\\editor","\\images\\default\\box","\\images\\default\\layout","\\images\\default\\menu","\\images\\default\\panel","\\images\\default\\progress",
			"\\images\\default\\qtip","\\images\\default\\shared","\\images\\default\\sizer","\\images\\default\\slider","\\images\\default\\tabs","\\images\\default\\toolbar","\\images\\default\\tree"};

	/**
	 * Each entry becomes a record of type gif in generateXml, the .png entries included.
	 */
	private final String[] fileList = {"\\images\\default\\gradient-bg.gif","\\images\\default\\s.gif","\\images\\default\\shadow-c.png","\\images\\default\\shadow-lr.png",
			"\\images\\default\\shadow.png","\\images\\default\\button\\arrow.gif","\\images\\default\\button\\btn-arrow.gif","\\images\\default\\button\\btn-sprite.gif",
			"\\images\\default\\button\\group-cs.gif","\\images\\default\\button\\group-lr.gif","\\images\\default\\button\\group-tb.gif","\\images\\default\\button\\s-arrow.gif",
			"\\images\\default\\button\\s-arrow-b.gif","\\images\\default\\button\\s-arrow-b-noline.gif","\\images\\default\\button\\s-arrow-bo.gif",
			"\\images\\default\\button\\s-arrow-noline.gif","\\images\\default\\button\\s-arrow-o.gif","\\images\\default\\form\\checkbox.gif",
			"\\images\\default\\form\\clear-trigger.gif","\\images\\default\\form\\date-trigger.gif","\\images\\default\\form\\error.gif",
			"\\images\\default\\form\\error-tip-corners.gif","\\images\\default\\form\\exclamation.gif","\\images\\default\\form\\information.png",
			"\\images\\default\\form\\radio.gif","\\images\\default\\form\\search-trigger.gif","\\images\\default\\form\\trigger_new.gif",
			"\\images\\default\\form\\trigger_old.gif","\\images\\default\\form\\trigger-tpl.gif","\\images\\default\\form\\warning.gif",
			"\\images\\default\\grid\\arrow-left-white.gif","\\images\\default\\grid\\arrow-right-white.gif","\\images\\default\\grid\\col-move-bottom.gif",
			"\\images\\default\\grid\\col-move-top.gif","\\images\\default\\grid\\columns.gif","\\images\\default\\grid\\done.gif","\\images\\default\\grid\\drop-no.gif",
			"\\images\\default\\grid\\drop-yes.gif","\\images\\default\\grid\\footer-bg.gif","\\images\\default\\grid\\grid3-hd-btn.gif","\\images\\default\\grid\\grid3-hrow.gif",
			"\\images\\default\\grid\\grid3-hrow-group.gif","\\images\\default\\grid\\grid3-hrow-over.gif","\\images\\default\\grid\\grid3-special-col-bg.gif",
			"\\images\\default\\grid\\grid3-special-col-sel-bg.gif","\\images\\default\\grid\\grid-blue-hd.gif","\\images\\default\\grid\\grid-blue-split.gif",
			"\\images\\default\\grid\\grid-hrow.gif","\\images\\default\\grid\\grid-loading.gif","\\images\\default\\grid\\grid-split.gif","\\images\\default\\grid\\grid-vista-hd.gif",
			"\\images\\default\\grid\\group-by.gif","\\images\\default\\grid\\group-expand-sprite.gif","\\images\\default\\grid\\hd-pop.gif","\\images\\default\\grid\\hmenu-asc.gif",
			"\\images\\default\\grid\\hmenu-desc.gif","\\images\\default\\grid\\hmenu-lock.gif","\\images\\default\\grid\\hmenu-lock.png","\\images\\default\\grid\\hmenu-unlock.gif",
			"\\images\\default\\grid\\hmenu-unlock.png","\\images\\default\\grid\\invalid_line.gif","\\images\\default\\grid\\loading.gif","\\images\\default\\grid\\mso-hd.gif",
			"\\images\\default\\grid\\nowait.gif","\\images\\default\\grid\\page-first.gif","\\images\\default\\grid\\page-first-disabled.gif","\\images\\default\\grid\\page-last.gif",
			"\\images\\default\\grid\\page-last-disabled.gif","\\images\\default\\grid\\page-next.gif","\\images\\default\\grid\\page-next-disabled.gif",
			"\\images\\default\\grid\\page-prev.gif","\\images\\default\\grid\\page-prev-disabled.gif","\\images\\default\\grid\\pick-button.gif","\\images\\default\\grid\\refresh.gif",
			"\\images\\default\\grid\\refresh.png","\\images\\default\\grid\\row-check-sprite.gif","\\images\\default\\grid\\row-expand-sprite.gif",
			"\\images\\default\\grid\\row-over.gif","\\images\\default\\grid\\row-sel.gif","\\images\\default\\grid\\sort_asc.gif","\\images\\default\\grid\\sort_desc.gif",
			"\\images\\default\\grid\\sort-hd.gif","\\images\\default\\grid\\wait.gif"};
	
	/**
	 * Plain values are copied into fields now, but the DTO itself is kept because every log and
	 * error message is fetched from its getters later.
	 */
	public UpgradeThread(ThreadDTO threadDto) 
	{
		this.upgradePath = threadDto.getPath();
		this.ipAddress = threadDto.getIpAddress();
		this.fileName = threadDto.getFileName();
		this.textAreaLog = threadDto.getTextAreaLog();
		this.progress =  threadDto.getProgress();
		this.userName = threadDto.getUserName();
		this.password = threadDto.getPassword();
		this.upgradeNow = threadDto.getPerformNow();
		this.selectPath = threadDto.getSelectPath();
		this.threadDto = threadDto;
		this.ipoEdition = threadDto.getIpoEdition();
	}
	
	@Override
	public void run() 
	{
		try 
		{			
			// Must come first: the cancel checks compare against this value, so a thread that
			// replaces it later ends this run at its next check.
			thread = Thread.currentThread();
			System.out.println("Current thread"+thread+", Edition: "+ipoEdition);			
			long startTime = System.currentTimeMillis();
			WebServiceApiAdapter adapter = new WebServiceApiAdapter(userName, password);
			String response = "";
			String url = "";
			// The inventory is joined with "/" and read whole into a buffer sized by available(),
			// with a single read call.
			File binaryFile = new File(upgradePath+"/"+fileName);
			FileInputStream fis = new FileInputStream(binaryFile);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// The inventory is read as UTF-8, the charset the adapter sends it in.
			String binaryAsString = new String(buffer, "UTF-8");
			progress.setValue(50);
			String extractedStatus = "";
			WebServiceResponseParser parser = new WebServiceResponseParser();
			textAreaLog.setText(threadDto.getDeltaing());
			//invoke the delta_inventory WS /ws/upgrade/delta_inventory
			url = "POST<TO>https://<HOST>:8443/ws/upgrade/delta_inventory";
			response = adapter.invokeAction(url, ipAddress, binaryAsString);
			// Only a status of "0" counts as a refusal; any other value, empty included, moves on
			// to polling.
			extractedStatus =  parser.parseWebServiceResponseStatus(response,"//response/@status");
			if(extractedStatus.equals("0"))
			{
				throw new Exception(threadDto.getDeltaingFailed());
			}else
			{
				// Cleared so the poll loop runs at least once; it then ends only on an exact,
				// case-sensitive "completed".
				extractedStatus = "";
				while(!extractedStatus.equals(status_completed))
				{
					if(!Thread.currentThread().equals(thread))
					{
						System.out.println("Upgrade Cancelled");
						throw new Exception("Upgrade Cancelled");
					}
					String xPath = "";
					//check the delta inventory status
					url = "GET<TO>https://<HOST>:8443/ws/upgrade/get_progress";
					response = adapter.invokeAction(url, ipAddress);
					xPath = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()");
					// While the device is idle, the finished delta task is reported under
					// previous, otherwise under current. The status is taken only when the task is
					// deltaInventory and the step is deltaing, so polls about other work keep the
					// last value.
					if(xPath.equals(idle_task))
					{
						xPath = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
						String stepText = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
						if(xPath.equals(delta_upgrade_task) && stepText.equals(delta_upgrade_step))
						{
							extractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
						}
						System.out.println("Prev Task:"+xPath+" Prev Step: "+stepText+" Prev Status: "+extractedStatus);
					}else
					{
						String stepText = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()");
						if(xPath.equals(delta_upgrade_task) && stepText.equals(delta_upgrade_step))
						{
							extractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()");
						}
						System.out.println("Cur Task:"+xPath+" Cur Step: "+stepText+" Cur Status: "+extractedStatus);
					}
					// Failure is matched ignoring case and aborts through the outer catch with the
					// deltaing-failed message.
					if(extractedStatus.equalsIgnoreCase(status_failed))
					{
						throw new Exception(threadDto.getDeltaingFailed());
					}
					Thread.sleep(5000);
				}
			}
			textAreaLog.setText(threadDto.getGetdelta());
			url = "GET<TO>https://<HOST>:8443/ws/upgrade/delta_inventory";
			response = adapter.invokeAction(url, ipAddress);
			progress.setValue(150);
			// The GET form of delta_inventory returns the files the device lacks, each with a
			// timestamp.
			List<UpgradeDTO> upgradeFileList = parser.parseDeltaInvResponse(response);//extract file names from response
			// The edition-specific binary handling runs on the parsed list before any upload
			// starts.
			renameBinaryBasedOnIpoEdition(upgradeFileList);
			System.out.println("Total No. of files:"+upgradeFileList.size());
			System.out.println(upgradeFileList);
			int i=0;
			//upload each file one by one
			Iterator<UpgradeDTO> upgradeFileListItr = upgradeFileList.iterator();
			while(upgradeFileListItr.hasNext())
			{
				if(!Thread.currentThread().equals(thread))
				{
					System.out.println("Upgrade Cancelled");
					throw new Exception("Upgrade Cancelled");
				}
				UpgradeDTO dto = upgradeFileListItr.next();
				String aFileName = dto.getFileName();
				String timestamp = dto.getTimeStamp();
				// The name from the response is appended with no separator added, so it is
				// expected to begin with one. The check below rejects any name whose canonical
				// path leaves upgradePath, for example one containing "..".
				String filePath = upgradePath+aFileName;
				File fileToUpload = new File(filePath);
				if(!isInsideUpgradePath(fileToUpload))
				{
					throw new Exception(threadDto.getUploadingFailed()+" "+aFileName);
				}
				textAreaLog.setText(threadDto.getUploading()+" "+aFileName);
				textAreaLog.setToolTipText(threadDto.getUploading()+" "+aFileName);
				// The timestamp travels as an mtime query parameter. Only spaces are escaped, to
				// %20, when the URL is built.
				aFileName = aFileName+"&mtime="+timestamp;
				int noOfTries = 0;
				boolean canRetry = false;
				// Thrown exceptions and replies with status "0" share one counter, and the third
				// failure of either kind aborts. For example, exception, exception, then status
				// "0" makes three and throws. There is a one-second pause between tries.
				do
				{
					canRetry = false;
					boolean exceptionCaught = false;
					try
					{	
						url = "POST<TO>https://<HOST>:8443/ws/filesys?type=upgrade&file="+aFileName.replaceAll(" ", "%20");
						response = adapter.invokeAction(url, ipAddress, fileToUpload);
					}catch(Exception ex)
					{
						canRetry = true;
						exceptionCaught = true;
						noOfTries ++;
						System.out.println("Exception Retry : "+noOfTries);
						if(noOfTries == 3)
						{
							String message = "";
							if(ex != null)
							{
								message = ex.getMessage();
							}
							System.out.println("Exception Message : "+message);
							// Connection and timeout messages are rethrown unchanged so the outer
							// catch can show the connection-lost text instead of a per-file
							// message.
							if(message != null && (message.indexOf("Connection") >= 0 || message.indexOf("connection") >= 0 || message.indexOf("Read timed out") >= 0))
							{
								throw new Exception(message);
							}
							else					
							{
								throw new Exception(threadDto.getUploadingFailed()+" "+dto.getFileName());
							}
						} 
						Thread.sleep(1000);
					}
					
					// After an exception, response still holds an older reply, so exceptionCaught
					// keeps it from being checked. An empty reply counts as success.
					if(!response.equals("") && !exceptionCaught && (parser.parseWebServiceResponseStatus(response, "//response/@status").equals("0")))
					{
						canRetry = true;
						noOfTries ++;
						System.out.println("Failure Retry : "+noOfTries);
						if(noOfTries == 3)
						{
							throw new Exception(threadDto.getUploadingFailed()+" "+dto.getFileName());
						}
						Thread.sleep(1000);
					}
				}while(canRetry);
				i++;
				// Uploads fill 150 to 800 with integer math. With 4 files, the first upload gives
				// 150 + 650/4 = 312 and the last gives 800. An empty list skips the loop, so the
				// division never runs.
				progress.setValue(150+(i*650/upgradeFileList.size()));
			}
			// After the post-upload shuffle this is the last cancel check; the do_upgrade poll
			// below never looks at the thread field.
			BinaryManipulation.shuffleBinaryAfterUpgrade(ipoEdition, upgradePath);
			if(!Thread.currentThread().equals(thread))
			{
				System.out.println("Upgrade Cancelled");
				throw new Exception("Upgrade Cancelled");
			}
			//start upgrade 
			textAreaLog.setToolTipText("");
			textAreaLog.setText(threadDto.getUpgradeStarted());
			progress.setValue(850);
			url = "POST<TO>https://<HOST>:8443/ws/upgrade/do_upgrade";
			// The body is the folder and image list from generateXml.
			response = adapter.invokeAction(url, ipAddress, generateXml());
			extractedStatus =  parser.parseWebServiceResponseStatus(response,"//response/@status");
			if(extractedStatus.equals("0"))
			{
				throw new Exception(threadDto.getUpgradeProcessingFailed());
			}else
			{
				extractedStatus = "";
				String prevExtractedStatus = "";
				// The loop ends only when the status is "completed" and the tracked step is
				// committing, so a completed status from an earlier step does not end it.
				while(!extractedStatus.equals(status_completed) || !prevExtractedStatus.equalsIgnoreCase(upgrade_step_commiting))
				{
					String xPath = "";
					//check the upgrade status
					url = "GET<TO>https://<HOST>:8443/ws/upgrade/get_progress";
					response = adapter.invokeAction(url, ipAddress);
					xPath = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()");
					// While idle, only a previous entry for upgrade/committing can supply the
					// final status.
					if(xPath.equals(idle_task))
					{
						xPath = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
						String stepText = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
						if(xPath.equals(upgrade_task) && stepText.equals(upgrade_step_commiting))
						{
							extractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
							prevExtractedStatus = upgrade_step_commiting;
						}
						System.out.println("Prev Task:"+xPath+" Prev Step: "+stepText+" Prev Status: "+extractedStatus);
					}else
					{
						// The current step is stored here, so the exit test sees the live step.
						// For example, current upgrade/committing/completed sets both values and
						// ends the loop.
						prevExtractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()");
						if(xPath.equals(upgrade_task) )
						{
							// While the device reports rebooting, the committing result is read
							// from the previous entry instead.
							if(prevExtractedStatus.equals(reboot_step))
							{
								xPath = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
								String stepText = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
								if(xPath.equals(upgrade_task) && stepText.equals(upgrade_step_commiting))
								{
									extractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
									prevExtractedStatus = upgrade_step_commiting;
								}
								System.out.println("Prev Task:"+xPath+" Prev Step: "+stepText+" Prev Status: "+extractedStatus);
							}else
							{
								extractedStatus = parser.parseWebServiceResponseStatus(response,"//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()");
							}
						}
					}
					if(extractedStatus.equalsIgnoreCase(status_failed))
					{
						throw new Exception(threadDto.getUpgradeProcessingFailed());
					}
					// Polls every two seconds, and keeps polling until completed-in-committing or
					// failed.
					Thread.sleep(2000);
				}
			}
			progress.setValue(1000);
			textAreaLog.setText(threadDto.getUpgradeCompleted());
			long endTime = System.currentTimeMillis();
			// Integer division gives whole minutes: 150000 ms prints 2.
			System.out.println("Total time required : "+((endTime-startTime)/60000)+" mins.");
		} catch (final Exception e) 
		{			
			String eMessage = e.getMessage();
			// Any failure, cancellation included, lands here. Messages that mention a connection
			// or a read timeout are replaced by the DTO's connection-lost text.
			if(eMessage != null && (eMessage.indexOf("Connection") >= 0 || eMessage.indexOf("connection") >= 0 || eMessage.indexOf("Read timed out") >= 0))
			{
				textAreaLog.setText(threadDto.getUpgradeFailed()+" "+threadDto.getConnectionLost());
				textAreaLog.setToolTipText(threadDto.getUpgradeFailed()+" "+threadDto.getConnectionLost());
			}
			else					
			{
				textAreaLog.setText(threadDto.getUpgradeFailed()+" "+e.getMessage());
				textAreaLog.setToolTipText(threadDto.getUpgradeFailed()+" "+e.getMessage());
			}
			// Red marks the log field as an error. Nothing here resets it to the default color for
			// a later run.
			textAreaLog.setForeground(new Color(206, 53, 62));
			System.out.println("Upgrade Failed "+e.toString());			
		} finally
		{
			// Runs on success, failure or cancel, so the user can always start again or pick
			// another path.
			upgradeNow.setEnabled(true);
			selectPath.setEnabled(true);
		}

	}
	
	private void renameBinaryBasedOnIpoEdition(List<UpgradeDTO> list) throws Exception
	{
		BinaryManipulation.shuffleBinaryBeforeUpgrade(ipoEdition, upgradePath, list);
	}
	
	private boolean isInsideUpgradePath(File file) throws IOException
	{
		String base = new File(upgradePath).getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Builds one flat XML document, with every folder record written before every file record. The
	 * paths are fixed constants inserted without XML escaping.
	 */
	private String generateXml()
	{
		System.out.println("In generateXml:");				
		// one record per WebManagement directory and image file, sent with do_upgrade
		StringBuilder buff = new StringBuilder();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		for(int i=0;i<dirList.length;i++)
		{
			buff.append("<record>");
			buff.append("<fileName>SYSTEM\\PRIMARY\\WebManagement"+dirList[i]+"</fileName>");
			buff.append("<fileType>dir</fileType>");
			buff.append("</record>");
		}
		for(int i=0;i<fileList.length;i++)
		{
			buff.append("<record>");
			buff.append("<fileName>SYSTEM\\PRIMARY\\WebManagement"+fileList[i]+"</fileName>");
			buff.append("<fileType>gif</fileType>");
			buff.append("</record>");
		}
		buff.append("</data>");
		return buff.toString();
	}
}
