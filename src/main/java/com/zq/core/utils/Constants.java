/*
 * Shared constants. API_Version is parsed as an integer by DeviceUtils, and DEFAULT_ENCODING is
 * the only one that can be reassigned.
 */
package com.zq.core.utils;

import java.io.File;

public class Constants
{
	public static final String API_Version = "1";

	public static final String ALGORITHM = "SHA-1";

	public static final File TEMP_DIR = new File("/tmp");

	public static final String BASE_URL = "http://www.service.example/";

	public static String DEFAULT_ENCODING = "UTF-8";
}
