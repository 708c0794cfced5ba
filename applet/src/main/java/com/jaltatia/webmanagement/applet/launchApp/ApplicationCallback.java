/*
 * Exit callback for launched programs; the implementations shown delete the applet.
 */
package com.jaltatia.webmanagement.applet.launchApp;

public interface ApplicationCallback {

	public void applicationFinished();
}
