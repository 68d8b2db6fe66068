// Stand-in for the ad service's entry point, which is not rebuilt: there is no ad network to set up here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
