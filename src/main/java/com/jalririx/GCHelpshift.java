package com.jalririx;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Helpshift setup and support screens. customMetaData doubles as the initialised flag: it stays
 * null unless init found all three manifest keys and installed with them, and until then the
 * show, token and metadata calls do nothing.
 */
public class GCHelpshift {
	private static final String TAG = "GCHelpshift";
	private static HashMap<String, Object> customMetaData = null;

	public GCHelpshift() {}
	
	protected static void init(Application app) {
		try {
			Log.d(TAG, "Initializing");
			Context context = app.getApplicationContext();
			String packageName = context.getPackageName();

			Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			// All three keys must be in the manifest meta-data; otherwise nothing is installed and
			// customMetaData stays null.
			if (metaData != null && metaData.containsKey("helpshift.apiKey") && metaData.containsKey("helpshift.domainName") && metaData.containsKey("helpshift.androidAppId") ) {
				// getIdentifier returns 0 when no drawable has this name.
				int iconResource = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
		        // Create the config object with the required config options
			    InstallConfig installConfig = new InstallConfig.Builder()
					.setNotificationIcon(iconResource)
					.setEnableInAppNotification(true)
					.setEnableDefaultFallbackLanguage(true)
					.build();
	
			    Core.init(All.getInstance());
			    // On an InstallException nothing more is set up and customMetaData stays null.
			    try {
				    Core.install(app,
						metaData.getString("helpshift.apiKey"),
						metaData.getString("helpshift.domainName"),
						metaData.getString("helpshift.androidAppId"),
						installConfig);
			    } catch (InstallException e) {
                    Log.e(TAG, "invalid install credentials : ", e);
                    return;
                }

	            // Device fields sent with every FAQ and conversation screen; hsSetMetadata adds
	            // keys or overwrites these.
	            customMetaData = new HashMap<>();
	            customMetaData.put("Build.BOARD", Build.BOARD);
	            customMetaData.put("Build.BRAND", Build.BRAND);
	            customMetaData.put("Build.DEVICE", Build.DEVICE);
	            customMetaData.put("Build.MANUFACTURER", Build.MANUFACTURER);
	            customMetaData.put("Build.MODEL", Build.MODEL);
	            customMetaData.put("Build.PRODUCT", Build.PRODUCT);

	            // Register the push token once it is available.
	            class GetToken implements GCRegistrationIntentService.GetTokenCallback.Interface {
                    @Override
                    public void result(String token) {
                        if (token != null && token.length() > 0) {
                            refreshToken(context, token);
                        }
                    }
	            }
	            GCRegistrationIntentService.getToken(context, new GetToken());
			} else {
				Log.d(TAG, "failed to find keys from manifest");
			}
			Log.d(TAG, "Initialized");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "metadata not found", e);
		}
	}

    protected static void refreshToken(Context context, String token) {
        // Before a successful init the token is dropped, not registered.
        if (customMetaData != null) {
            Log.d(TAG, "Token refreshed");
            Core.registerDeviceToken(context, token);
            customMetaData.put("GCM Token", token);
        }
    }

    public static void hsSetMetadata(String key, int value) {
    	if (customMetaData != null) {
        	customMetaData.put(key, value);
    	}
    }

    public static void hsSetMetadata(String key, String value) {
    	if (customMetaData != null) {
        	customMetaData.put(key, value);
    	}
    }

    public static void hsSetMetadata(String key, String[] value) {
    	if (customMetaData != null) {
        	customMetaData.put(key, value);
    	}
    }

	/**
	 * Not gated on init, unlike the other calls.
	 */
	public static void hsLogin(String userId, String userName) {
    	Core.login(userId, userName, null);
    }
	
    public static void hsShowFAQs() {
    	if (customMetaData != null) {
	        // With unread notifications the conversation opens instead of the FAQs, with empty
	        // prefill text.
	        if (Support.getNotificationCount() > 0) {
	            hsShowConversation("");
	        } else {
	            GCActivity act = (GCActivity) UnityPlayer.currentActivity;
	
	            ApiConfig extraConfig = new ApiConfig.Builder()
	                    .setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS)
	                    .setShowConversationResolutionQuestion(false) //This will disable the question after resolution is completed
	                    .setShowSearchOnNewConversation(true) //This makes the search screen to appear before new conversation is started
						.setCustomMetadata(new Metadata(customMetaData))
	                    .build();
	
	            Support.showFAQs(act, extraConfig);
	        }
    	}
    }

    public static void hsShowConversation(String template) {
    	if (customMetaData != null) {
	        GCActivity act = (GCActivity) UnityPlayer.currentActivity;
	
	        ApiConfig extraConfig = new ApiConfig.Builder()
	                .setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS)
	                .setShowConversationResolutionQuestion(false) //This will disable the question after resolution is completed
	                .setShowSearchOnNewConversation(true) //This makes the search screen to appear before new conversation is started
	                .setConversationPrefillText(template)
					.setCustomMetadata(new Metadata(customMetaData))
	                .build();
	
	        Support.showConversation(act, extraConfig);
    	}
    }
}
