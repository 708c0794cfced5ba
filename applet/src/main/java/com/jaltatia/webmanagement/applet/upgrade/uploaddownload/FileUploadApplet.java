/*
 * Swing applet that lets a user pick one local file and starts a background upload of it to a
 * device. init reads the page parameters (device address, credentials, captions, destination
 * directory) and lays out a small grid form. actionPerformed handles both buttons: the first
 * records the chosen file, and the second packs it with the parameters and widgets into a FileDTO
 * that drives a new FileUploadThread. stop and destroy interrupt that worker and clear its static
 * thread field, which the worker reads as a cancellation signal.
 */
package com.jaltatia.webmanagement.applet.upgrade.uploaddownload;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class FileUploadApplet extends Applet implements ActionListener {

	static final long serialVersionUID = 131234124412L;
	JButton selectPath;
	JButton backupNow;
	JTextField log;
	JLabel path;
	JLabel displayPath;
	JFileChooser fileChooser;
	JPanel panel;
	Thread thread = null;
	private final String op_upload = "upload";
	private String username = "";
	private String password = "";
	private String ipAddress = "";
	private String lang = "";
	private String path_title = "";
	private String confpath_title = "";
	private String startopr_title = "";
	/**
	 * Caption shown in front of the chosen file path in displayPath.
	 */
	private String selectedPath = "";

	private String fileName = "";
	/**
	 * Destination directory on the device; it becomes the FileDTO path, while the local file goes
	 * in as the file name.
	 */
	private String filePath = "";
	/**
	 * Holds the chosen local path once a selection is approved, and is the value the upload button
	 * tests; the upload handler then overwrites it with filePath.
	 */
	private String backupPath = null;
	private String backupFile = null;
	private String connectionLost = "";

	/**
	 * 
	 * This method builds the GUI of the upload applet.
	 * 
	 */
	public void init() {
		// Read the applet parameters
		ipAddress = this.getParameter("deviceip");
		username = this.getParameter("uname");
		password = this.getParameter("upassword");
		lang = this.getParameter("lang");
		path_title = this.getParameter("pathtitle");
		confpath_title = this.getParameter("confpathtitle");
		startopr_title = this.getParameter("startoprtitle");
		selectedPath = this.getParameter("selectedpath");
		fileName = this.getParameter("filename");
		filePath = this.getParameter("filepath");
		connectionLost = this.getParameter("connectionLost");

		System.out.println("Language Selected :" + lang);

		// Specify a layout for the applet
		GridBagLayout gridbag = new GridBagLayout();
		// One constraints object is reused for every component; setConstraints keeps a copy, so
		// each component gets the values current at its call, and settings such as the 10-pixel
		// insets carry over to every later component.
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLocale(new Locale(lang));
		this.setLayout(gridbag);
		this.setSize(300, 250);

		// Specify a default font for all capabilities
		Font myFont = new Font("ARIAL", Font.PLAIN, 13);
		// Specify a Background color
		this.setBackground(new Color(229, 229, 229));

		// Create the file Browser dialog box,select path
		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Create a label to display the prompt
		constraints.insets = new Insets(10, 10, 10, 10);
		path = new JLabel(path_title);
		path.setLocale(new Locale(lang));
		// Only English gets the explicit Arial font; other languages keep the default font.
		if (lang.equals("en")) {
			path.setFont(myFont);
		}
		path.setForeground(Color.BLACK);
		// RELATIVE puts the prompt label as next-to-last in its row, so selectPath, given
		// REMAINDER below, closes the same row.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(path, constraints);
		add(path);

		selectPath = new JButton(confpath_title);
		selectPath.setToolTipText(confpath_title);
		selectPath.addActionListener(this);
		selectPath.setFont(new Font("SansSerif", Font.PLAIN, 16));
		selectPath.setBackground(Color.DARK_GRAY);
		selectPath.setForeground(Color.WHITE);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		selectPath.setLocale(new Locale(lang));
		selectPath.setBorder(new CompoundBorder(
				new LineBorder(Color.LIGHT_GRAY, 1, true),
				new EmptyBorder(2, 2, 2, 2)));
		gridbag.setConstraints(selectPath, constraints);
		add(selectPath);

		displayPath = new JLabel("    ");
		displayPath.setLocale(new Locale(lang));
		if (lang.equals("en")) {
			displayPath.setFont(myFont);
		}
		displayPath.setForeground(Color.BLACK);
		displayPath.setToolTipText("");
		// fill BOTH stays set for log and backupNow as well, since nothing resets it.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(displayPath, constraints);
		add(displayPath);

		log = new JTextField(30);
		log.setEditable(false);
		log.setLocale(new Locale(lang));
		log.setBorder(new CompoundBorder(
				new LineBorder(Color.LIGHT_GRAY, 1, true),
				new EmptyBorder(2, 2, 2, 2)));
		if (lang.equals("en")) {
			log.setFont(myFont);
		}
		log.setForeground(new Color(93, 161, 77));
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(log, constraints);
		add(log);

		backupNow = new JButton(startopr_title);
		backupNow.setToolTipText(startopr_title);
		backupNow.addActionListener(this);
		backupNow.setBackground(Color.DARK_GRAY);
		backupNow.setForeground(Color.WHITE);
		backupNow.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 16));

		backupNow.setBorder(new CompoundBorder(
				new LineBorder(Color.LIGHT_GRAY, 1, true),
				new EmptyBorder(2, 2, 2, 2)));
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.weightx = 1.0;
		backupNow.setLocale(new Locale(lang));
		gridbag.setConstraints(backupNow, constraints);
		add(backupNow);

		// These are JVM-wide properties, so every later DocumentBuilderFactory and DTM manager
		// lookup in this JVM resolves to these JDK classes.
		System.setProperty(
				"javax.xml.parsers.DocumentBuilderFactory",
				"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");

		System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager",
				"com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");

	}

	/**
	 * 
	 * This method provides Action for buttons on applet.
	 * 
	 * @param ae
	 *            object of ActionEvent
	 * 
	 */
	public void actionPerformed(ActionEvent ae) {
		// Each click clears the previous message and its tooltip first.
		log.setToolTipText("");
		log.setText("");
		if (ae.getSource() == selectPath) {
			System.out.println("Path choosing event.....");
			int fileCounter = fileChooser
					.showOpenDialog(FileUploadApplet.this);
			if (fileCounter == JFileChooser.APPROVE_OPTION) {
				backupPath = fileChooser.getSelectedFile().getAbsolutePath();
				displayPath.setText(selectedPath + " " + backupPath);
				displayPath.setToolTipText(selectedPath + " " + backupPath);
			} else {
				System.out.println("Open command cancelled by user.");
			}

		} else if (ae.getSource() == backupNow) {
			System.out.println("Path choosing event.....Download button");

			try {
				// backupPath is non-empty only after an approved selection or a previous upload,
				// so this blocks uploads before a file is chosen.
				if (backupPath != null && !backupPath.equals("")) {
					log.setForeground(new Color(93, 161, 77));
					File selectedFile = fileChooser.getSelectedFile();

					// From here backupPath means the device directory; the local file is taken
					// again from the chooser into backupFile.
					backupPath = filePath;
					backupFile = selectedFile.getAbsolutePath();
					System.out.println("Creating FileDTO");
					FileDTO fileDto = new FileDTO(backupPath, ipAddress,
							backupFile, log, username, password, backupNow,
							selectPath);
					System.out.println("After Creating FileDTO");
					// Both buttons stay disabled for the whole upload; FileUploadThread re-enables
					// them in its finally block.
					backupNow.setEnabled(false);
					selectPath.setEnabled(false);
					System.out
							.println("After Creating FileDTO-op_download:::;upload");
					log.setText("Starting File upload...");
					System.out.println("About to start upload...");
					thread = new Thread(new FileUploadThread(fileDto));
					thread.start();
				} else {
					log.setText("Path Not Selected...");
					log.setForeground(new Color(206,53,62));
				}
			} catch (Exception e) {
				// Failures while starting the upload are only printed, so the buttons could stay
				// disabled if they occur after the two setEnabled calls.
				System.out.println("Exception e : " + e.toString());
			}
		}
	}

	/**
	 * 
	 * This method will stop the upload thread when called.
	 * 
	 */
	public void destroy() {
		// Clearing the worker's static field makes a running upload report cancellation when it
		// next compares it with its own thread.
		FileUploadThread.thread = null;
		System.out.println("In destroy");
		if (thread != null) {
			System.out.println("Killing thread...");
			thread.interrupt();
			thread = null;
		}
		thread = null;
	}

	/**
	 * 
	 * This method will stop the upload thread when called.
	 * 
	 */
	public void stop() {
		System.out.println("In stop");

		try {
			// If no upload was ever started, thread is null, and the resulting
			// NullPointerException is caught and printed.
			thread.interrupt();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		thread = null;
		FileUploadThread.thread = null;
	}
}
