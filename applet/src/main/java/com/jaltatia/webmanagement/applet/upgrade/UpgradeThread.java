/*
 * Runs a remote device upgrade on a background thread, driven by a web service. It reads a local
 * upgrade file and posts it to have a delta inventory computed. It then polls progress until that
 * step finishes and uploads each listed file from the upgrade folder. Last, it requests the
 * upgrade with a fixed list of web-image records and polls until the commit step completes.
 * Progress and messages go to the Swing field, bar and buttons taken from the ThreadDTO. The
 * static thread field acts as a shared cancel token: each run claims it, and a run throws at its
 * checkpoints once another thread has replaced it.
 */
package com.jaltatia.webmanagement.applet.upgrade;

import com.jaltatia.webmanagement.applet.ThreadDTO;
import com.jaltatia.webmanagement.applet.UpgradeDTO;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Runnable that carries out one upgrade. All inputs, UI widgets and message texts come from the
 * ThreadDTO passed at construction.
 */
public class UpgradeThread implements Runnable{
	private String upgradePath = "";
	private String ipAddress = "";
	private String fileName = "";
	private String userName = "";
	private String password = "";
	private final JTextField textAreaLog;
	private final JProgressBar progress;
	private final JButton upgradeNow;
	private final JButton selectPath;;
	/**
	 * Task, step and status names compared against the text nodes of get_progress responses to
	 * decide when each polling loop may stop.
	 */
	private final String delta_upgrade_task = "deltaInventory";
	private final String delta_upgrade_step = "deltaing";
	private final String reboot_step = "rebooting";
	private final String upgrade_task = "upgrade";
	private final String upgrade_step_commiting = "committing";
	private final String idle_task = "idle";
	private final String status_completed = "completed";
	private static final String status_failed = "failed";
	private final ThreadDTO threadDto;
	/**
	 * Set by every run to its own thread, then compared at the cancellation checkpoints. Assigning
	 * any other thread here, for example by starting a new run, makes the older run throw "Upgrade
	 * Cancelled" at its next check. It is volatile so that a run sees an assignment made by
	 * another thread.
	 */
	public static volatile Thread thread = null;

	/**
	 * Directory paths, relative to the WebManagement root, that generateXml sends as records of
	 * type "dir" in the do_upgrade request.
	 */
	private final String [] dirList = { 
			"\\images\\chart",
			"\\images\\flash",
			"\\images\\gxt",
			"\\images\\webmanagement",
			"\\images\\default\\window",
			"\\images\\default\\dd",
			"\\images\\default\\editor",
			"\\images\\default\\box",
			"\\images\\default\\layout",
			"\\images\\default\\menu",
			"\\images\\default\\panel",
			"\\images\\default\\progress",
			"\\images\\default\\qtip",
			"\\images\\default\\shared",
			"\\images\\default\\sizer",
			"\\images\\default\\slider",
			"\\images\\default\\tabs",
			"\\images\\default\\toolbar",
			"\\images\\default\\tree"
		}; 

	/**
	 * Individual files, relative to the same root, that generateXml sends as records of type
	 * "gif".
	 */
	private final String [] fileList = { 
			"\\images\\default\\gradient-bg.gif",
			"\\images\\default\\s.gif",
			"\\images\\default\\shadow-c.png",
			"\\images\\default\\shadow-lr.png",
			"\\images\\default\\shadow.png",
			"\\images\\default\\button\\arrow.gif",
			"\\images\\default\\button\\btn-arrow.gif",
			"\\images\\default\\button\\btn-sprite.gif",
			"\\images\\default\\button\\group-cs.gif",
			"\\images\\default\\button\\group-lr.gif",
			"\\images\\default\\button\\group-tb.gif",
			"\\images\\default\\button\\s-arrow.gif",
			"\\images\\default\\button\\s-arrow-b.gif",
			"\\images\\default\\button\\s-arrow-b-noline.gif",
			"\\images\\default\\button\\s-arrow-bo.gif",
			"\\images\\default\\button\\s-arrow-noline.gif",
			"\\images\\default\\button\\s-arrow-o.gif",
			"\\images\\default\\form\\checkbox.gif",
			"\\images\\default\\form\\clear-trigger.gif",
			"\\images\\default\\form\\date-trigger.gif",
			"\\images\\default\\form\\error.gif",
			"\\images\\default\\form\\error-tip-corners.gif",
			"\\images\\default\\form\\exclamation.gif",
			"\\images\\default\\form\\information.png",
			"\\images\\default\\form\\information20x20.png",
			"\\images\\default\\form\\radio.gif",
			"\\images\\default\\form\\search-trigger.gif",
			"\\images\\default\\form\\trigger_new.gif",
			"\\images\\default\\form\\trigger_old.gif",
			"\\images\\default\\form\\trigger-tpl.gif",
			"\\images\\default\\form\\warning.gif",
			"\\images\\default\\grid\\arrow-left-white.gif",
			"\\images\\default\\grid\\arrow-right-white.gif",
			"\\images\\default\\grid\\col-move-bottom.gif",
			"\\images\\default\\grid\\col-move-top.gif",
			"\\images\\default\\grid\\columns.gif",
			"\\images\\default\\grid\\done.gif",
			"\\images\\default\\grid\\drop-no.gif",
			"\\images\\default\\grid\\drop-yes.gif",
			"\\images\\default\\grid\\footer-bg.gif",
			"\\images\\default\\grid\\grid3-hd-btn.gif",
			"\\images\\default\\grid\\grid3-hrow.gif",
			"\\images\\default\\grid\\grid3-hrow-group.gif",
			"\\images\\default\\grid\\grid3-hrow-over.gif",
			"\\images\\default\\grid\\grid3-special-col-bg.gif",
			"\\images\\default\\grid\\grid3-special-col-sel-bg.gif",
			"\\images\\default\\grid\\grid-blue-hd.gif",
			"\\images\\default\\grid\\grid-blue-split.gif",
			"\\images\\default\\grid\\grid-hrow.gif",
			"\\images\\default\\grid\\grid-loading.gif",
			"\\images\\default\\grid\\grid-split.gif",
			"\\images\\default\\grid\\grid-vista-hd.gif",
			"\\images\\default\\grid\\group-by.gif",
			"\\images\\default\\grid\\group-expand-sprite.gif",
			"\\images\\default\\grid\\hd-pop.gif",
			"\\images\\default\\grid\\hmenu-asc.gif",
			"\\images\\default\\grid\\hmenu-desc.gif",
			"\\images\\default\\grid\\hmenu-lock.gif",
			"\\images\\default\\grid\\hmenu-lock.png",
			"\\images\\default\\grid\\hmenu-unlock.gif",
			"\\images\\default\\grid\\hmenu-unlock.png",
			"\\images\\default\\grid\\invalid_line.gif",
			"\\images\\default\\grid\\loading.gif",
			"\\images\\default\\grid\\mso-hd.gif",
			"\\images\\default\\grid\\nowait.gif",
			"\\images\\default\\grid\\page-first.gif",
			"\\images\\default\\grid\\page-first-disabled.gif",
			"\\images\\default\\grid\\page-last.gif",
			"\\images\\default\\grid\\page-last-disabled.gif",
			"\\images\\default\\grid\\page-next.gif",
			"\\images\\default\\grid\\page-next-disabled.gif",
			"\\images\\default\\grid\\page-prev.gif",
			"\\images\\default\\grid\\page-prev-disabled.gif",
			"\\images\\default\\grid\\pick-button.gif",
			"\\images\\default\\grid\\refresh.gif",
			"\\images\\default\\grid\\refresh.png",
			"\\images\\default\\grid\\row-check-sprite.gif",
			"\\images\\default\\grid\\row-expand-sprite.gif",
			"\\images\\default\\grid\\row-over.gif",
			"\\images\\default\\grid\\row-sel.gif",
			"\\images\\default\\grid\\sort_asc.gif",
			"\\images\\default\\grid\\sort_desc.gif",
			"\\images\\default\\grid\\sort-hd.gif",
			"\\images\\default\\grid\\wait.gif"
		};

	/**
	 * Copies the path, address, credentials and widgets out of the DTO. The DTO itself is also
	 * kept, because run pulls every status and error message text from it on demand.
	 */
	public UpgradeThread(ThreadDTO threadDto) { 		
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
		
	}

	@Override
	public void run() {
		// Declared outside the try so that the finally block can reach it.
		FileInputStream fis = null;
		try {
			thread = Thread.currentThread();
			System.out.println("Current thread" + thread);
			long startTime = System.currentTimeMillis();
			WebServiceApiAdapter wsa = new WebServiceApiAdapter(userName, password);
			// The whole upgrade file is read into memory and decoded as UTF-8. The resulting text
			// becomes the request body for delta_inventory.
			File file = new File(upgradePath+"/"+fileName);
			fis = new FileInputStream(file);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			String upgradeData = new String(data, "UTF-8");
			// The bar's values in this method step from 50 to 150 before the uploads, 150 to 800
			// during them, 850 before do_upgrade and 1000 at the end. This implies a bar maximum
			// of 1000.
			progress.setValue(50);
			WebServiceResponseParser wsrp = new WebServiceResponseParser();

			// delta_inv get the no of files added or modified
			textAreaLog.setText(threadDto.getDeltaing());
			String response = wsa.invokeAction("POST<TO>https://<HOST>:8443/ws/upgrade/delta_inventory", ipAddress,upgradeData);

			// A response status attribute of "0" is treated as rejection, and the same check
			// follows every POST in this method.
			if (wsrp.parseWebServiceResponseStatus(response, "//response/@status").equals("0")) {
				throw new Exception(threadDto.getDeltaingFailed());
			}

			String status = "";
			// Polls every 5 seconds until the delta step reports "completed", or throws when it
			// reports "failed". status only changes when the relevant task is deltaInventory with
			// step deltaing. When the device is idle, the previous slot is read instead of the
			// current one, so a delta that finished between polls is still caught.
			while (!status.equals(status_completed)) {
				if (!Thread.currentThread().equals(thread)) {
					System.out.println("Upgrade Cancelled");
					throw new Exception("Upgrade Cancelled");
				}
				response = wsa.invokeAction("GET<TO>https://<HOST>:8443/ws/upgrade/get_progress", ipAddress);
				String currentTask = wsrp.parseWebServiceResponseStatus(
						response, "//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()");
				if(currentTask.equals(idle_task)) {
					String prevTask = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
					String prevStep = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
					if(prevTask.equals(delta_upgrade_task) && prevStep.equals(delta_upgrade_step))
						status = wsrp.parseWebServiceResponseStatus(
								response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
					System.out.println("Prev Task:"+ prevTask+" Prev Step: "+prevStep+" Prev Status: "+ status);						
				} else {
					String currentStep = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()");
					if(currentTask.equals(delta_upgrade_task) && currentStep.equals(delta_upgrade_step))
						status = wsrp.parseWebServiceResponseStatus(
								response, "//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()");
					System.out.println("Cur Task:"+ currentTask+" Cur Step: "+currentStep+" Cur Status: "+status);
				}
				if(status.equalsIgnoreCase(status_failed)) {
					throw new Exception(threadDto.getDeltaingFailed());
				}
				Thread.sleep(5000);
				} // status while loop

			// Get the delta inventory list
			textAreaLog.setText(threadDto.getGetdelta());
			response = wsa.invokeAction("GET<TO>https://<HOST>:8443/ws/upgrade/delta_inventory",ipAddress);

			progress.setValue(150);
			// The parsed list drives the upload loop. An empty list skips the loop entirely, so
			// the progress division below never runs with a zero divisor.
			List<UpgradeDTO> deltaInvList = wsrp.parseDeltaInvResponse(response);
			System.out.println("Total No. of files:" +deltaInvList.size() );
			int count = 0;
			for(UpgradeDTO upgradeDTO : deltaInvList) {
				if (!Thread.currentThread().equals(thread)) {
					System.out.println("Upgrade Cancelled");
					throw new Exception("Upgrade Cancelled");
				}

				String uFileName = upgradeDTO.getFileName();
				String mTime = upgradeDTO.getTimeStamp();
				// The server-supplied name is appended without a separator, so it must begin with
				// one to resolve inside upgradePath. Otherwise isInsideFolder rejects it and the
				// run fails.
				String uploadFilePath = upgradePath + uFileName;
				File uploadFile = new File(uploadFilePath);
				if (!isInsideFolder(new File(upgradePath), uploadFile)) {
					throw new Exception(threadDto.getUploadingFailed()+ " "+uFileName);
				}
				textAreaLog.setText(threadDto.getUploading()+ " "+uFileName);
				textAreaLog.setToolTipText(threadDto.getUploading()+ " "+uFileName);
				// The modification time travels as an extra query parameter after the file name.
				// Spaces are percent-encoded by hand because the whole value is placed in the URL.
				String uploadParam = uFileName + "&mtime="+mTime;
				response = wsa.invokeAction("POST<TO>https://<HOST>:8443/ws/filesys?type=upgrade&file=" + uploadParam.replaceAll(" ", "%20"),ipAddress,uploadFile);

				if (wsrp.parseWebServiceResponseStatus(response, "//response/@status").equals("0")) {
					throw new Exception(threadDto.getUploadingFailed()+ " "+uFileName);
					
				}
				count +=1;
				// The multiplication happens before the integer division. With 4 files, the second
				// upload sets the bar to 150 + 2*650/4 = 475, and the last one always reaches 800.
				progress.setValue(150+(count*650/deltaInvList.size()));
			}

			// Last cancellation checkpoint, placed before do_upgrade starts changes on the device.
			if (!Thread.currentThread().equals(thread)) {
				System.out.println("Upgrade Cancelled");
				throw new Exception("Upgrade Cancelled");
			}

			textAreaLog.setToolTipText("");
			textAreaLog.setText(threadDto.getUpgradeStarted());
			progress.setValue(850);
			// The request body is the fixed dir/gif record list built by generateXml, not the
			// delta inventory.
			response = wsa.invokeAction("POST<TO>https://<HOST>:8443/ws/upgrade/do_upgrade",ipAddress,generateXml());

			if (wsrp.parseWebServiceResponseStatus(response, "//response/@status").equals("0")) {
				throw new Exception(threadDto.getUpgradeProcessingFailed());
				
			}
			status = "";
			String step = "";
			// Exits only when status is "completed" and step is "committing" together; polls every
			// 2 seconds. Idle device: status is taken from the previous slot only if that slot was
			// upgrade/committing. Upgrade task in "rebooting": the previous slot is checked the
			// same way, because the commit result has already moved there. Upgrade task in any
			// other step: current status and step are used. Example: current
			// upgrade/committing/completed ends the loop.
			while(!(status.equals(status_completed) && step.equalsIgnoreCase(upgrade_step_commiting)) ) {
				response = wsa.invokeAction("GET<TO>https://<HOST>:8443/ws/upgrade/get_progress",ipAddress);
				String currentTask = wsrp.parseWebServiceResponseStatus(
						response, "//response/data/ws_object/ipo_object/upgrade/progress/current/task/text()");
				if(currentTask.equals(idle_task)) {
					String prevTask = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
					String prevStep = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
					if(prevTask.equals(upgrade_task) && prevStep.equals(upgrade_step_commiting)) {
						status = wsrp.parseWebServiceResponseStatus(
								response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
						step = upgrade_step_commiting;
					}
					System.out.println("Prev Task:"+ prevTask+" Prev Step: "+prevStep+" Prev Status: "+ status);						
				} else {
					// For a current task other than idle or upgrade, step is still overwritten but
					// status keeps its last value.
					step = wsrp.parseWebServiceResponseStatus(
							response, "//response/data/ws_object/ipo_object/upgrade/progress/current/step/text()");
					if(currentTask.equals(upgrade_task)) {
						if(step.equals(reboot_step)) {
							// check for the previous task fields
							String prevTask = wsrp.parseWebServiceResponseStatus(
									response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/task/text()");
							String prevStep = wsrp.parseWebServiceResponseStatus(
									response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/step/text()");
							if(prevTask.equals(upgrade_task) && prevStep.equals(upgrade_step_commiting)) {
								status = wsrp.parseWebServiceResponseStatus(
										response, "//response/data/ws_object/ipo_object/upgrade/progress/previous/status/text()");
								step = upgrade_step_commiting;
							}
							System.out.println("Prev Task:"+ prevTask+" Prev Step: "+prevStep+" Prev Status: "+ status);						
						}else {
							status = wsrp.parseWebServiceResponseStatus(
									response, "//response/data/ws_object/ipo_object/upgrade/progress/current/status/text()");					
						}
					}
				}
				if(status.equalsIgnoreCase(status_failed)) {
					throw new Exception(threadDto.getUpgradeProcessingFailed());
				}
				Thread.sleep(2000);
			} // status while loop ends

			progress.setValue(1000);
			textAreaLog.setText(threadDto.getUpgradeCompleted());

			long endTime = System.currentTimeMillis();
			System.out.println("Total time required : " + (endTime - startTime)
					/ 60000 + " mins.");

		} catch (Exception e) {
			// Messages containing "Connection", "connection" or "Read timed out" are shown as a
			// lost connection rather than raw text. A null message falls through to the generic
			// branch and appears as "null".
			String msg = e.getMessage();
			if (msg != null && ((msg.indexOf("Connection") >= 0)||(msg.indexOf("connection") >= 0)||(msg.indexOf("Read timed out") >= 0))) {
				textAreaLog.setText(threadDto.getUpgradeFailed()+ " "	+ threadDto.getConnectionLost());
				textAreaLog.setToolTipText(threadDto.getUpgradeFailed()+ " "+ threadDto.getConnectionLost());
			} else {
				textAreaLog.setText(threadDto.getUpgradeFailed()+ " "	+ e.getMessage());
				textAreaLog.setToolTipText(threadDto.getUpgradeFailed()+ " "+ e.getMessage());
			}
			// Red text marks the failure; nothing in run sets the colour back.
			textAreaLog.setForeground(new Color(206, 53, 62));
			System.out.println("Upgrade Failed "+e.toString());
		} finally {
			// Both buttons are re-enabled after success, failure or cancellation alike, so the
			// user can start another attempt.
			upgradeNow.setEnabled(true);
			selectPath.setEnabled(true);
			try {
				fis.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Canonical paths resolve ".." segments and links before comparison. A trailing separator is
	 * added to the base so that a sibling sharing a prefix does not match. For example, base "/up"
	 * with target "/up2/x" would pass a bare prefix test but fails against "/up/".
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * Builds one data document: a record per dirList entry tagged "dir", then a record per
	 * fileList entry tagged "gif". Each record is prefixed with the fixed
	 * SYSTEM\PRIMARY\WebManagement root. The list entries already start with a backslash, so the
	 * joined path needs no extra separator.
	 */
	private String generateXml() {
		System.out.println("In generateXml:");
		StringBuilder xmlBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		//append dir
		for (int i=0; i<dirList.length;i++) {
			xmlBuilder.append("<record><fileName>"+"SYSTEM\\PRIMARY\\WebManagement"+dirList[i]+"</fileName>");
			xmlBuilder.append("<fileType>"+"dir"+"</fileType></record>");
		}
		//append gif
		for (int j=0; j<fileList.length; j++ ){
			xmlBuilder.append("<record><fileName>"+"SYSTEM\\PRIMARY\\WebManagement"+fileList[j]+"</fileName>");
			xmlBuilder.append("<fileType>"+"gif"+"</fileType></record>");
		}
		xmlBuilder.append("</data>");
		return xmlBuilder.toString();
		}
}
