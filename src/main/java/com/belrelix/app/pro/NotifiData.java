/*
 * Plain record of one pushed notification; type and actiontype hold decimal numbers as text.
 */
package com.belrelix.app.pro;

public class NotifiData {
	public String type;
	public String notifytitle;
	public String actiontype;
	public String notifycontent;
}
