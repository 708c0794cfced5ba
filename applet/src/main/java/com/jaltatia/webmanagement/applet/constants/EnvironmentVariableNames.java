package com.jaltatia.webmanagement.applet.constants;

/**
 *
 * This class contains the environment variable name constants required
 * to check the installed application version and directory
 *
 */

public class EnvironmentVariableNames {

	public final static String IPOFFICE_MANAGER_NAME = "Jaltatia IP Office Admin";

	public final static String VMPRO_CLIENT_NAME = "Voicemail Pro Client";

	public final static String VMPRO_CLIENT_VER = "VMPRO_CLIENT_VER";

	public final static String IPOFFICE_VER = "IPOFFICEADMIN_VER";

	public final static String VMPRO_CLIENT_DIR = "VMPRO_CLIENT_DIR";

	public final static String IPOFFICE_DIR = "IPOFFICEADMIN_DIR";
}
