package com.sap.mobi.utils;

import android.os.Build;

/**
 * Constants shared by the application.
 */
public class Constants {

	/**
	 * API level of the device, read once.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Choices offered for the dashboard offline data set limit (a count of data sets). The
	 * default of the setting, 100, must stay in the list.
	 */
	public static final int[] XC_SETTING_OFFLINE_DATASET_VALUES = { 25, 50, 100, 200, 500 };

	/**
	 * Choices offered for the dashboard SDK storage limit, in MB. The default of the setting, 50,
	 * must stay in the list.
	 */
	public static final int[] XC_SETTING_SDK_STORAGE_VALUES = { 10, 25, 50, 100, 200 };

	/**
	 * Choices offered for the personal view storage limit, in MB. -1 stands for no limit, the
	 * default of the setting.
	 */
	public static final int[] PV_SETTING_OFFLINE_DATASET_VALUES = { -1, 10, 25, 50, 100, 200 };

	/**
	 * Which database a cipher key is asked for: the application database (mobidata) or the
	 * databases of the Web Intelligence documents.
	 */
	public enum Cipherkeytype {
		MOBIDB_CIPHERKEY, WEBIDB_CIPHERKEY
	}

	/**
	 * What a batch download of the remaining reports of a document is for.
	 */
	public enum DownloadBatch_type {
		DOWNLOADBATCH_PV, DOWNLOADBATCH_ADD_TO_HOME
	}

	/**
	 * Document operations that a viewer may or may not support.
	 */
	public enum Operation_type {
		OPERATION_HIERARCHY, OPERATION_DRILL, OPERATION_REL, OPERATION_OPENDOC
	}
}
