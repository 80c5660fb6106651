/*
 * Shared constants: the error and no-data result codes, dialog ids, startup modes and the startup
 * JSON file name.
 */
package cn.cyrenia.ckj10555016.view;

public class ViewConstant {
	public final static String ERROR="-1";
	public static String WEB_ERROR="404";
	public static final String CONTENT_ACTIVITY_PAGEGROUP="PageGroup";
	public final static int DIALOG_EXIT = 1;
	public final static int DIALOG_LEGAL = 2;
	public final static int DIALOG_SD_ERROR = 3;
	public static String NO_DATA="000";
	public static final int STARTUP_APPLICATION=1;
	public static final int STARTUP_TEMPLETE=2;
	public static final String STARTUP_FILE="clientBase.json";
}
