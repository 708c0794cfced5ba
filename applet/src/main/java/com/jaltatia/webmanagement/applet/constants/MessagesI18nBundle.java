/*
 * Holds the resource-bundle keys that LocaleManager.getString turns into localized text for error
 * dialogs, button labels and download links. Each value must match a key in the bundle properties
 * files. LaunchClientApplet looks up several of these same keys by their literal strings rather
 * than through these constants, so a changed value here must also be changed at those call sites.
 */
package com.jaltatia.webmanagement.applet.constants;

/**
 *
 * This class contains the keys from the resource bundle properties files
 *
 */

public class MessagesI18nBundle {

	public final static String SUPPORTED_WINDOWS_MSG = "supported_windows_message";

	public final static String JAVA_UPGRADE_MSG = "java_upgrade_message";

	public final static String ERROR_TITLE = "error_title";

	public final static String START_APPLICATION_ERROR_MSG = "start_application_error_message";

	/**
	 * The localized text should contain {InstSWVer} and {ReqSWVer}, which the Manager launcher's
	 * showDownloadLink replaces with the installed and required versions. If a placeholder is
	 * absent, String.replace leaves the text unchanged.
	 */
	public final static String MANAGER_DOWNLOAD_INFO_MESSAGE = "manager_download_info_message";

	/**
	 * Shown by the Manager launcher's showNotInstalled, next to the download link, when either of
	 * its two install environment variables is missing.
	 */
	public final static String MANAGER_DOWNLOAD_ERROR_MESSAGE = "manager_download_error_message";

	/**
	 * Filled in the same way as the Manager message, using the VMPro client's installed version
	 * and the clientVersion parameter.
	 */
	public final static String VMPRO_DOWNLOAD_INFO_MESSAGE = "vmpro_download_info_message";

	public final static String VMPRO_DOWNLOAD_ERROR_MESSAGE = "vmpro_download_error_message";

	/**
	 * The applet uses this key when the application parameter is null or is not exactly Manager,
	 * VMPro or VMPro Offline.
	 */
	public final static String UNRECOGNIZED_APPLICATION_TYPE = "unrecognized_application_type";

	/**
	 * Shown when loadApplicationParams returns false, for example when ipAddress is absent.
	 */
	public final static String ERROR_GETTING_APP_PARAMS = "error_getting_app_params";

	/**
	 * Shown when loadLoginParams finds that username or password is null.
	 */
	public final static String ERROR_GETTING_LOGIN_PARAMS = "error_getting_login_params";

	public final static String WARNING_TITLE = "warning_title";

	/**
	 * buttonPressed compares the page's button text with this key's translated label, not with the
	 * key itself. Matching text relaunches the client; any other text deletes the applet.
	 */
	public final static String CONTINUE_ANYWAY_BUTTON = "continue_anyway_button";

	public final static String CLOSE_BUTTON = "close_button";

	public final static String YES_BUTTON = "yes_button";

	public final static String NO_BUTTON = "no_button";

	public final static String INFO_TITLE = "info_title";
	
	public final static String VM_CONFIG_DESC_DOWNLOAD_MESSAGE_FAILED = "vm_config_desc_download_message_failed";

	public final static String VM_CONFIG_DESC_DOWNLOAD_MESSAGE_FAILED1 = "vm_config_desc_download_message_failed1";

	public final static String VM_CONFIG_DESC_DOWNLOAD_MESSAGE_SUCCESS = "vm_config_desc_download_message_success";

	public final static String VM_CONFIG_DESC_DOWNLOAD_MESSAGE_SUCCESS1 = "vm_config_desc_download_message_success1";

	public final static String UNEXPECTED_ERROR = "unexpected_error";

	public final static String VM_CONFIG_UPLOAD_ERROR = "vm_config_upload_error";
	
	public final static String VM_CONFIG_DOWNLOAD_FAILED = "vm_config_download_failed";

	public final static String VM_CONFIG_DOWNLOAD_FAILED1 = "vm_config_download_failed1";
	
	public final static String VM_CONFIG_DOWNLOAD_SUCCESS = "vm_config_download_success";
	
	public final static String VM_ERROR_CREATING_PATHS = "vm_error_creating_paths";
	
	/**
	 * Its localized text is the label of the link that both launchers build in loadDownloadLink.
	 */
	public final static String DOWNLOAD_LINK = "download_link";
	
	public final static String VM_SAVE_MAKELIVE_STATUS_MSG1 = "vm_save_makelive_status_msg1";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG2 = "vm_save_makelive_status_msg2";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG3 = "vm_save_makelive_status_msg3";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG4 = "vm_save_makelive_status_msg4";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG5 = "vm_save_makelive_status_msg5";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG6 = "vm_save_makelive_status_msg6";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG7 = "vm_save_makelive_status_msg7";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG8 = "vm_save_makelive_status_msg8";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG9 = "vm_save_makelive_status_msg9";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG10 = "vm_save_makelive_status_msg10";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG11 = "vm_save_makelive_status_msg11";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG12 = "vm_save_makelive_status_msg12";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG13 = "vm_save_makelive_status_msg13";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG14 = "vm_save_makelive_status_msg14";

	public final static String VM_SAVE_MAKELIVE_STATUS_MSG15 = "vm_save_makelive_status_msg15";

	public final static String VM_SYNC_STATUS_MSG = "vm_sync_status_msg";

	public final static String VM_SYNC_STATUS_MSG1 = "vm_sync_status_msg1";

	public final static String VM_SYNC_STATUS_MSG2 = "vm_sync_status_msg2";

	public final static String VM_SYNC_STATUS_MSG3 = "vm_sync_status_msg3";

	public final static String VM_SYNC_STATUS_MSG4 = "vm_sync_status_msg4";

	public final static String VM_SYNC_MSG = "vm_sync_msg";

	public final static String VM_SYNC_MSG1 = "vm_sync_msg1";

	public final static String VM_SYNC_MSG2 = "vm_sync_msg2";
}
