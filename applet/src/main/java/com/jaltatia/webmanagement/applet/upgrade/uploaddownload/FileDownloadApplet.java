/*
 * Applet form that lets the user pick a local directory and then downloads device files into it on
 * a background thread. init reads the device address, credentials, localized labels and the file
 * list from applet parameters, and builds a grid-bag form. The path button stores the chosen
 * directory in backupPath. The download button requires that path, packs it with the other
 * parameters into a FileDTO, disables both buttons and starts a FileDownloadThread, which
 * re-enables them when it ends. stop and destroy interrupt that thread.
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
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Applet will help to download files from IP Office into client;
 *
 */

public class FileDownloadApplet extends Applet implements ActionListener {

	static final long serialVersionUID = 131234124412L;

	JButton selectPath,backupNow;

	JTextField log;

	JLabel path;

	JLabel displayPath;

	/**
	 * For choosing the local directory the files are downloaded into
	 */
	JFileChooser fileChooser;

	JPanel panel;

	/**
	 * Runs the download in parallel to the applet
	 */
	Thread thread = null;

	private final String op_download = "download";

	private String username = "";

	private String password = "";

	private String ipAddress = "";

	/**
	 * Language Code
	 */

	private String lang = "";

	/**
	 * Localized text of the path label
	 */

	private String path_title = "";

	/**
	 * Localized text of the path selection button
	 */

	private String confpath_title = "";

	/**
	 * Localized text of the download button
	 */

	private String startopr_title = "";


	/**
	 * Localized text shown before the selected path
	 */

	private String selectedPath="";


	/**
	 * getParameter of fileName..
	 */
	private String fileName = "";

	private String filePath = "";

	/**
	 * Local directory the files are downloaded into
	 */
	private String backupPath = null;

	/**
	 * Names of the files to download
	 */
	private String backupFile = null;

	private String connectionLost = "";

	public void init() {
		ipAddress = getParameter("deviceip");
		username = getParameter("uname");
		password = getParameter("upassword");
		lang = getParameter("lang");
		path_title = getParameter("pathtitle");
		confpath_title = getParameter("confpathtitle");
		startopr_title = getParameter("startoprtitle");
		selectedPath = getParameter("selectedpath");
		// Holds the file list in the form the download thread splits: a source path followed by
		// file names, joined by eight underscores.
		fileName = getParameter("filename");
		filePath = getParameter("filepath");

		connectionLost = getParameter("connectionLost");

		System.out.println("Language Selected :"+lang);
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLocale(new Locale(lang));
		setLayout(gbag);
		setSize(300, 250);

		Font font = new Font("ARIAL",Font.PLAIN,13);

		setBackground(new Color(229, 229, 229));

		fileChooser = new JFileChooser();

		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		gbc.insets = new Insets(10, 10, 10, 10);

		path = new JLabel(path_title);
		path.setLocale(new Locale(lang));
		// The Arial font is applied only for English; other languages keep the component's default
		// font.
		if(lang.equals("en")){
			path.setFont(font);
		}

		path.setForeground(Color.BLACK);
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.WEST;
		// GridBagLayout copies the constraints here, so later changes to gbc do not affect
		// components already added. RELATIVE keeps the label on the same row as the button that
		// follows.
		gbag.setConstraints(path, gbc);
		add(path);

		selectPath = new JButton(confpath_title);
		selectPath.setToolTipText(confpath_title);
		selectPath.addActionListener(this);
		selectPath.setFont(new Font("SansSerif", Font.PLAIN, 16));
		selectPath.setBackground(Color.DARK_GRAY);
		selectPath.setForeground(Color.WHITE);
		gbc.gridwidth =GridBagConstraints.REMAINDER;
		gbc.weightx = 1;

		selectPath.setLocale(new Locale(lang));
		selectPath.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));

		gbag.setConstraints(selectPath, gbc);
		add(selectPath);

		displayPath = new JLabel("    ");
		displayPath.setLocale(new Locale(lang));
		if(lang.equals("en")){
			displayPath.setFont(font);
		}
		displayPath.setForeground(Color.BLACK);
		displayPath.setToolTipText("");
		// fill BOTH set here is never reset, so it also applies to the log field and the download
		// button added below.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(displayPath, gbc);
		add(displayPath);

		log = new JTextField(30);
		log.setEditable(false);
		log.setLocale(new Locale(lang));
		log.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));
		if(lang.equals("en")){
			log.setFont(font);
		}
		// Green marks normal progress text; the download handler switches it to red when no path
		// is chosen and back to green when a download starts.
		log.setForeground(new Color(93, 161, 77));
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(log, gbc);
		add(log);

		backupNow = new JButton(startopr_title);

		backupNow.setToolTipText(startopr_title);
		backupNow.addActionListener(this);
		backupNow.setBackground(Color.DARK_GRAY);
		backupNow.setForeground(Color.WHITE);
		backupNow.setFont(new Font("SansSerif", Font.PLAIN, 16));
		backupNow.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		backupNow.setLocale(new Locale(lang));
		gbag.setConstraints(backupNow, gbc);
		add(backupNow);

		// DocumentBuilderFactory.newInstance consults this system property, so the XML parser used
		// by WebServiceResponseParser resolves to the JDK's built-in implementation. The property
		// is process-wide and stays set for every later lookup.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager", "com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
	}

	/**
	 * Both buttons share this listener, so the event source decides the action. The log text and
	 * tooltip are cleared on every click of either button.
	 */
	public void actionPerformed(ActionEvent e) {
		log.setToolTipText("");
		log.setText("");
		if (e.getSource() == selectPath) {
			System.out.println("Path choosing event.....");
			int returnVal = fileChooser.showOpenDialog(this);

			// On cancel, backupPath keeps its previous value, so an earlier choice still counts
			// for the next download.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				backupPath = fileChooser.getSelectedFile().getAbsolutePath();
				displayPath.setText(selectedPath + " " + backupPath);
				displayPath.setToolTipText(selectedPath + " " + backupPath);
			} else {
				System.out.println("Open command cancelled by user." );
			}

		} else if(e.getSource() == backupNow) {
			System.out.println("Path choosing event.....Download button");

			try {
				// A directory must have been approved at least once; otherwise the red 'Path Not
				// Selected' message is shown and no thread starts.
				if (backupPath != null && !backupPath.equals("")) {
					log.setForeground(new Color(93, 161, 77));

					backupPath = fileChooser.getSelectedFile().getAbsolutePath();
					// backupFile takes the whole parameter string, so several files can be named
					// in one download.
					backupFile = fileName;
					System.out.println("Creating FileDTO");
					FileDTO fileDto = new FileDTO(backupPath, ipAddress, backupFile, log, username, password, backupNow, selectPath);
					System.out.println("After Creating FileDTO");
					// Disabling both buttons prevents a second download or a path change while
					// this one runs; FileDownloadThread re-enables them in its finally block.
					backupNow.setEnabled(false);
					selectPath.setEnabled(false);
					log.setText("Starting File Download...");
					System.out.println("About to start download...");

					// The reference is kept so that stop and destroy can interrupt the running
					// download.
					thread = new Thread(new FileDownloadThread(fileDto));
					thread.start();

				} else {
					log.setText("Path Not Selected...");
					log.setForeground(new Color(206, 53, 62));
				}
			} catch (Exception e2) {
				System.out.println("Exception e : " + e2.toString());
			}

		}
	}

	/**
	 * Interrupts and drops the download thread, if any, and clears the static thread field of
	 * FileUploadThread.
	 */
	public void destroy() {
		FileUploadThread.thread = null;
		System.out.println("In destroy");
		if( thread != null ){
			System.out.println("Killing thread...");
			thread.interrupt();
			thread = null;
		}
		thread = null;
	}

	public void stop() {
		System.out.println( "In stop" );
		// The catch covers the case where no download was started and thread is still null.
		try {
			thread.interrupt();
		} catch (Exception e2) {
			System.out.println(e2.toString());
		}
		thread = null;
		FileUploadThread.thread = null;
	}

}
