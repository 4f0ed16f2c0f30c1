/*
 * Starts a screen that shows the main layout and converts a fixed version string to an integer. It
 * receives network callbacks through NetworkListener, but each callback has an empty body.
 */
package com.sydedex.general.function;

import android.app.Activity;
import android.os.Bundle;

import com.sydedex.general.function.http.NetworkListener;

public class SydeDexActivity extends Activity implements NetworkListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		getIntVersion("4.1.2");

	}

	/**
	 * 将"主.次.修订"格式的版本号转换为整数
	 * 
	 * @param version
	 * @return
	 */
	public static int getIntVersion(String version) {
		// Requires at least three dot-separated numeric parts; fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String[] v = version.split("\\.");
		// Weights are 1000 for major and 100 for minor, so "4.1.2" gives 4×1000 + 1×100 + 2 =
		// 4102.
		int intversion = Integer.parseInt(v[0]) * 1000;
		intversion = intversion + Integer.parseInt(v[1]) * 100;
		intversion = intversion + Integer.parseInt(v[2]);
		return intversion;
	}

	public void onConnectionError(int errCode, String errInfo) {

	}

	public void onConnectionOver() {

	}

	public void onConnectionRecieveData(byte[] data, int length) {

	}

}
