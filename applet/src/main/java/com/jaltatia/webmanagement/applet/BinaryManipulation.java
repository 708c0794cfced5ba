/*
 * Swaps the edition-specific firmware binary in under the generic BINARY_FILE name before an
 * upgrade, and puts the three original binaries back afterwards. Both public methods work in
 * <upgradePath>/Common/system/primary. The TEMPORARY_FILE_LOCATION subdirectory there holds copies
 * of all three binaries between the two calls. Its presence makes shuffleBinaryBeforeUpgrade throw
 * and is required by shuffleBinaryAfterUpgrade, so calls must alternate: first before, then after.
 * The static ipoEdition field is overwritten by the constructor and by each shuffle method, while
 * the methods themselves read their parameter.
 */
package com.jaltatia.webmanagement.applet;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.io.FileUtils;

public class BinaryManipulation {
	private static final String BASIC_EDITION = "BASIC_EDITION";
	private static final String STANDARD_EDITION = "STANDARD_EDITION";
	private static final String BINARY_FILE = "ip500v2.bin";
	private static final String BASIC_EDITION_BINARY = "ip500v2_be.bin";
	private static final String STANDARD_EDITION_BINARY = "ip500v2_se.bin";
	private static final String TEMPORARY_FILE_LOCATION = "webmanager_temp";
	/**
	 * Static, so it is shared by all instances and changed by every constructor call and shuffle
	 * call.
	 */
	private static String ipoEdition;
	
	public BinaryManipulation(String ipoEdition)
	{
		BinaryManipulation.ipoEdition = ipoEdition;
	}

	public static void main(String[] args) throws Exception {
		// Runs only the post-upgrade cleanup against a fixed directory.
		String upgradePath = "C://test";
		ipoEdition = STANDARD_EDITION;
		
		shuffleBinaryAfterUpgrade(ipoEdition, upgradePath);
	}

	/**
	 * Copies all three IP500V2 binaries to a temporary sub-directory, then
	 * replaces ip500v2.bin with the binary of the given edition and removes
	 * that edition binary from the upgrade list.
	 * 
	 * @param ipoEdition
	 * @param upgradePath
	 * @param list
	 * @return true when the binaries were shuffled, false when the failsafe check fails
	 * @throws Exception when the temporary directory already exists or a file operation fails
	 */

	public static boolean shuffleBinaryBeforeUpgrade(String ipoEdition, String upgradePath,List<UpgradeDTO> list)
			throws Exception {
		BinaryManipulation.ipoEdition = ipoEdition;
		String binaryPath = updateUpgradePathToBinaryFileLoc(upgradePath);
		
		// If temporary directory already exists - throw error and rerun the
		// upgrade again.
		if (!BinaryManipulation.failsafeBeforeUpgrade(binaryPath)) {
			return  false;
		}

		System.out
				.println(ipoEdition + ". IP500V2 Binaries are in order to start manipulation.");

		// Copy all the binaries available to the temporary sub-directory
		String binaryEditionName = BINARY_FILE;
		// Any edition value other than BASIC_EDITION selects the standard-edition binary.
		if (ipoEdition.equals(BASIC_EDITION)) {
			binaryEditionName = BASIC_EDITION_BINARY;
		} else {
			binaryEditionName = STANDARD_EDITION_BINARY;
		}
		try
		{
		// copyFile creates the temporary directory as needed, and true keeps each file's
		// modification date; this copy is what shuffleBinaryAfterUpgrade later restores from.
		FileUtils.copyFile(new File(binaryPath + "/" + BASIC_EDITION_BINARY),new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+BASIC_EDITION_BINARY),true);
		FileUtils.copyFile(new File(binaryPath + "/" + STANDARD_EDITION_BINARY),new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+STANDARD_EDITION_BINARY),true);
		FileUtils.copyFile(new File(binaryPath + "/" + BINARY_FILE),new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+BINARY_FILE),true);
		}catch(IOException ex)
		{
			throw new Exception("Error in binary manipulation - copying file to temp location. Unzip the software package again and restart upgrade. "+ex.getMessage());
		}
		
		try
		{
		// The generic binary is deleted first so the edition binary can be moved onto its name,
		// which leaves the edition binary present only in the temporary directory.
		FileUtils.deleteQuietly(new File(binaryPath + "/" + BINARY_FILE));
		FileUtils.moveFile(new File(binaryPath + "/" + binaryEditionName),new File(binaryPath + "/" + BINARY_FILE));
		}catch(IOException ex)
		{
			throw new Exception("Error in binary manipulation - renaming file to temp location. Unzip the software package again and restart upgrade. "+ex.getMessage());
		}

		/**
		 * it removes the edition binary from the binary list to be upgraded.
		 */
		ListIterator<UpgradeDTO> iterator = list.listIterator();
		while (iterator.hasNext()) {
			UpgradeDTO dto = iterator.next();
			if (dto.getFileName().contains(binaryEditionName)) {
				iterator.remove();
				break;
			}
		}

		return true;
	}
	
	private static String updateUpgradePathToBinaryFileLoc(String upgradePath)
	{
		// Appends the fixed subpath without checking separators, so a trailing slash in
		// upgradePath yields a double slash.
		StringBuilder binaryPath= new StringBuilder(upgradePath);
		System.out.println("Upgrade Path = " + binaryPath.toString());
		binaryPath.append("/Common/system/primary");
		System.out.println("Upgrade binaries Path = " + binaryPath.toString());
		return binaryPath.toString();
	}

	private static boolean failsafeBeforeUpgrade(String binaryPath) throws Exception {
		File tempFileLocation = new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION);
		// An existing temporary directory means an earlier before-upgrade shuffle was never
		// followed by shuffleBinaryAfterUpgrade, so this throws rather than returning false.
		if (tempFileLocation.exists()) {
			throw new Exception("Temporary location exist in this. Upgrade was not closed properly before it. Unzip the software package again and restart upgrade.");
		}else 
		{
			return true;
		} 
	}

	public static boolean shuffleBinaryAfterUpgrade(String ipoEdition,
			String upgradePath) throws Exception {
		BinaryManipulation.ipoEdition = ipoEdition;
		String binaryPath = updateUpgradePathToBinaryFileLoc(upgradePath);
		
		File tempFileLocation = new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION);
		// Cleanup goes ahead only if the temporary directory exists and holds files named after
		// all three binaries; otherwise it throws before touching the primary directory.
		if (tempFileLocation.exists()) {
			File[] fileList = tempFileLocation.listFiles();
			int count = 0;
			for (File file: fileList)
			{	
				if((file.getName().equals(BINARY_FILE) ||
						file.getName().equals(STANDARD_EDITION_BINARY) || 
						file.getName().equals(BASIC_EDITION_BINARY))) {
					// Counts matching names and stops at three; other files in the directory are
					// ignored.
					count++;
					if(count ==3)
					{
						break;
					}
					
				}
			}
			if(count < 3)
			{
				throw new Exception("Temporary location does not contains 3 bianries to delete. Could not complete cleanup. Unzip the software package again for any new upgrade.");
			}
			
		} else
		{
			throw new Exception("Post upgrade cleanup did not happen. Temporary directory does not exist.");
		}
		// deleteQuietly ignores files that are already missing, such as the edition binary that
		// was renamed before the upgrade.
		FileUtils.deleteQuietly(new File(binaryPath + "/" + BINARY_FILE));
		FileUtils.deleteQuietly(new File(binaryPath + "/" + BASIC_EDITION_BINARY));
		FileUtils.deleteQuietly(new File(binaryPath + "/" + STANDARD_EDITION_BINARY));
		
		try
		{
		// Moves each saved copy back to its original name, restoring the layout from before
		// shuffleBinaryBeforeUpgrade.
		FileUtils.moveFile(new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+BASIC_EDITION_BINARY),new File(binaryPath + "/" + BASIC_EDITION_BINARY));
		FileUtils.moveFile(new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+STANDARD_EDITION_BINARY),new File(binaryPath + "/" + STANDARD_EDITION_BINARY));
		FileUtils.moveFile(new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION+"/"+BINARY_FILE),new File(binaryPath + "/" + BINARY_FILE));

		}catch(IOException ex)
		{
			throw new Exception("Error in binary manipulation - moving file to main location from temp location. Unzip the software package again for any new upgrade."+ex.getMessage());
		}
		
		try
		{
			// Removing the temporary directory lets the next shuffleBinaryBeforeUpgrade pass its
			// failsafe check.
			FileUtils.deleteDirectory(new File(binaryPath + "/" + TEMPORARY_FILE_LOCATION));
		}catch(IOException ex)
		{
			throw new Exception("Error in binary manipulation - deleting temp location. Unzip the software package again for any new upgrade."+ex.getMessage());
		}
		
		return true;
	}
}
