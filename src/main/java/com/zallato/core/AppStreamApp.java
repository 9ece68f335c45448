package com.zallato.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zallato.activities.DynamicActivity;
import com.zallato.appstream.vivlos.debugStaging.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

//Singleton app instance
//Stores Android context and basic app config and status
public class AppStreamApp extends Application{

    //The shared instance of this singleton class
    private static AppStreamApp instance;

    //Default shared preferences of this app
    private SharedPreferences preferences;

    private String deviceId = null;
    private DynamicActivity currentActivity = null;

    private Bundle metaData;
    private CookieManager cookieManager;

    @Override
    public void onCreate() {
        super.onCreate();

        //Set the shared instance this one
        instance = this;

        // Stored once here, so every static getter below must run after onCreate; before that they
        // see a null instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        System.out.println("---- Starting AirApp ----");

        //****** Set the Default Cookie Handler for this whole of AirApp
        //i.e. this class can manage cookie data for us
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Every HttpURLConnection in the process now sends and stores cookies through this
        // manager. The null store argument makes it use an in-memory store, so cookies do not
        // outlive the process. ACCEPT_ALL takes cookies from any domain.
        CookieHandler.setDefault(cookieManager);
        System.out.println("---- AirApp Set Default Cookie Manager about to allow Firebase to broadcast on all topic ----");

        //Firebase Messaging for the "all" topic
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("all");
        System.out.println("---- Set Firebase to broadcast on all topic ----");

        // The manifest's DynamicActivity entries
        FormValues.getActivityRegistry().loadActivities(this);

        //Get meta-data which is set for this running App (available because of PackageManager.GET_META_DATA)
        ApplicationInfo appInfo = null;
        try {
            // On NameNotFoundException metaData is never assigned and stays null.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            System.out.println("---- PackageName=" + appInfo.packageName + " ----");
            metaData = appInfo.metaData;
            for(String key: metaData.keySet()) {
                Object keyValue = appInfo.metaData.get(key);
                System.out.println("---- Key=" + key + " : value=" + keyValue + " ----");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    //Access to the Android Context for anything that needs it
    public static AppStreamApp getInstance() {
        return instance;
    }

    //The Android Starter App this app was installed from
    public static String getInstallUrl() {
        return instance.getResources().getString(R.string.install_url);
    }

    //Returns the app url to load, from the meta-data
    public static String getAppUrl() {
        // Bundle.getString gives null when the key is not declared in the manifest meta-data.
        return getMetaString( "com.zallato.core.AppStreamUrl");
    }
    //Returns the URL of the Cloud Gateway, from the meta-data
    public static String getGatewayUrl() {
        return getMetaString( "com.zallato.core.GatewayUrl");
    }
    private static String getMetaString(String key) {
        // Requires onCreate to have loaded metaData.
        return AppStreamApp.getInstance().metaData.getString(key);
    }
    public static String getAppName() {
        return instance.getResources().getString(R.string.app_name);
    }
    public static String getShareText() {
        return instance.getResources().getString(R.string.share_text);
    }

    public static String  getVersion() {
        //Returns this installed version of this Android Starter App
        return "0.9.6-vivlos-STAGE";
    }
    public static DynamicActivity getCurrentActivity() {
        return instance.currentActivity;
    }
    public static void setCurrentActivity(DynamicActivity currentActivity) {
        instance.currentActivity = currentActivity;
    }
    public static SharedPreferences getPreferences() {
        return instance.preferences;
    }

    //Device ID - a random UUID created once per app process
    public static String getDeviceUuid() {
        // Not kept in preferences, so every new process produces a different ID.
        if(instance.deviceId == null) {
            instance.deviceId = UUID.randomUUID().toString();
        }
        return instance.deviceId;
    }

    /**
     * Instance method, unlike the static getters; reach it through getInstance().
     */
    public CookieManager getCookieManager() {
        return cookieManager;
    }
}//end Class AppStreamApp
