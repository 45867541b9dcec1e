/*
 * Static bridge that a cocos2d-x AppActivity calls into for ads, analytics, store links, sharing
 * and device queries. initData must run first: it stores the activity and frame in static fields,
 * creates the AdmobLibrary and starts Umeng analytics, and most other methods dereference
 * m_targetView without a check. Ad commands are posted to the UI thread through runOnUiThread,
 * while ad getters and lifecycle forwards run on the caller's thread. All state is shared through
 * the static fields, so a second initData call replaces the previous activity and ad library.
 */
package cn.fenvotor.toolkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;

public class FunctionLibrary {
	private static FrameLayout m_frameTarget = null;
	/**
	 * Set only by initData; methods that call through it before then throw a NullPointerException.
	 */
	private static AppActivity m_targetView = null;
	/**
	 * Stays null until initData, so each ad wrapper checks it and silently does nothing before
	 * then.
	 */
	private static AdmobLibrary mAdmobLib = null;
	private static String m_umengId;
	
	/**
	 * Reads the activity's current configuration, so the answer follows rotation; landscape and
	 * undefined orientations both give false.
	 */
	public static boolean isScreenOriatationPortrait() {
		return m_targetView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Stores the shared references before building AdmobLibrary and starting analytics, so later
	 * static calls find them. The locale string joins language and country with a dash, e.g. en
	 * and US give en-US.
	 */
	public static void initData(AppActivity act, FrameLayout frame, String banner_unitid, String full_unitid, String umeng_id){
		m_targetView = act;
		m_frameTarget = frame;
		m_umengId = umeng_id;
		mAdmobLib = new AdmobLibrary(act, frame, banner_unitid, full_unitid);
		try {
	        final String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
	        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(m_targetView, m_umengId, language, MobclickAgent.EScenarioType.E_UM_GAME));
	    } catch (NoSuchMethodError e){
	        e.printStackTrace();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Ignored when called before initData because mAdmobLib is still null.
	 */
	public static void setAdmobSecondaryIds(String banner_ID2, String full_ID2) {
		if(mAdmobLib != null) {
			mAdmobLib.setSecondaryUnitIds(banner_ID2, full_ID2);
		}
	}
	
	/**
	 * Posted because Android views must be touched on the UI thread; the null check runs when the
	 * task executes, not when it is posted.
	 */
	public static void startLoadAds() {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.startLoadAds();
	        	}
	        }
	    });
	}
	
	/**
	 * Lifecycle forwards run directly on the caller's thread, unlike the posted ad commands.
	 */
	public static void onResume() {
		if(mAdmobLib != null){
    		mAdmobLib.onResume();
    	}
	}

	public static void onPause() {
		if(mAdmobLib != null){
    		mAdmobLib.onPause();
    	}
	}

	public static void onDestroy() {
		if(mAdmobLib != null){
    		mAdmobLib.onDestroy();
    	}
	}
	
	/**
	 * Returns the external storage root, or an empty string when storage is not mounted, so
	 * callers never get null.
	 */
	public static String getScreenshotsPath() {
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		String photoPath = "";
		if (sdCardExist) {
			photoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (photoPath == null) {
				photoPath = "";
			}
		}
		return photoPath;
	}
	
	/**
	 * Copies a file into DCIM/Screenshots under the storage root, asks the media scanner to index
	 * it, then deletes the source, so the file is moved rather than duplicated. Returns false when
	 * storage is unmounted or the copy throws.
	 */
	public static boolean copyToPhoto(String screenshots, String name) { 
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			String photoPath = null;
			if (sdCardExist) {
		 		photoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		 		if( photoPath == null ){
		 			return false;
		 		}
		 		// The trailing slash lets name be appended directly, e.g. root /sdcard and name
		 		// a.png give /sdcard/DCIM/Screenshots/a.png.
		 		photoPath = photoPath+ "/DCIM/Screenshots/";
			}
			if( photoPath == null ){
				return false;
			}else{
				File pathFile = new File( photoPath );
				if( !pathFile.exists() ){
					// mkdirs also creates missing parent folders such as DCIM.
					pathFile.mkdirs();
				}
				File file = new File( screenshots );
				if( file != null && file.exists() ){
					FileInputStream in = null;
					FileOutputStream out = null;
					try{
						in = new FileInputStream( screenshots );
						out = new FileOutputStream( photoPath+ name ); 
						byte[] data = new byte[in.available()];
						out.write(data, 0, in.read(data));
						// Below KitKat the scan is requested by broadcast; from KitKat on,
						// MediaScannerConnection.scanFile is used instead.
						if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(photoPath+ name)));
							m_targetView.sendBroadcast(intent);
						}else{
							MediaScannerConnection.scanFile(m_targetView, new String[]{photoPath+ name}, null, null);
						}
						file.delete();
						try{
							in.close();
							out.close();
						}catch( Exception e ){
							
						}
						return true;
					}catch( Exception e ){
						
					}finally
					{
						// Runs even after the early return above, so the streams may be closed
						// twice; closing an already closed file stream has no effect.
						try{
							if( in != null ){
								in.close();
							}
							if( out != null ){
								out.close();
							}
						}catch( Exception e ){
							
						}
					}
					return false;
				}
				return true;
			}
	}
	
	public static void doRate(){
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	boolean isConnected = (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_targetView.getApplicationContext()));
				if(isConnected) {
					try{
						String str = "market://details?id=" + m_targetView.getPackageName();
						Intent localIntent = new Intent(Intent.ACTION_VIEW);
						localIntent.setData(Uri.parse(str));
						m_targetView.startActivity(localIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
	        }
	    });
	}
	
	/**
	 * The flag is final so the posted Runnable can hand it to AdmobLibrary on the UI thread.
	 */
	public static void doShowFullAd(final boolean isCloseBanner) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.doShowFullAd(isCloseBanner);
	        	}
	        }
	    });
	}
	
	public static void doRequestFullAd() {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.doRequestFullAd();
	        	}
	        }
	    });
	}
	
	/**
	 * Returns false before initData; otherwise AdmobLibrary's loaded state, read on the caller's
	 * thread rather than posted.
	 */
	public static boolean isFullAdFinished() {
		boolean bret = false;
		if(mAdmobLib != null){
    		bret = mAdmobLib.isFullAdLoaded();
    	}
		return bret;
	}
	
	public static void setBannerIsTop(final boolean bTop) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.setBannerIsTop(bTop);
	        	}
	        }
	    });
	}
	
	public static void setBannerVisible(final boolean bVisible) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.setBannerVisible(bVisible);
	        	}
	        }
	    });
	}
	
	/**
	 * Returns 0 before initData, so callers laying out around the banner get no offset.
	 */
	public static float getBannerHeight() {
		float bvalue = 0;
		if(mAdmobLib != null){
    		bvalue = mAdmobLib.getBannerHeight();
    	}
		return bvalue;
	}
	
	public static void setHorizontalAlignment(final int align) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mAdmobLib != null){
	        		mAdmobLib.setHorizontalAlignment(align);
	        	}
	        }
	    });
	}
	
	public static void showAppWall(){

	}
	
	/**
	 * Posted to the UI thread with the activity as context; eventName is sent unchanged.
	 */
	public static void doEventByName(final String eventName) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	MobclickAgent.onEvent(m_targetView, eventName);
	        }
	    });
	}
	
	/**
	 * Sends the numeric value with an empty attribute map, so only the event name and value are
	 * recorded.
	 */
	public static void doEventVaule(final String eventName, final int value) {
		m_targetView.runOnUiThread(new Runnable() {
		   public void run() {
			   MobclickAgent.onEventValue(m_targetView, eventName, new HashMap<String, String>(), value);
		   }
	   });
	}
	
	/**
	 * Unlike the event calls, page tracking runs directly on the caller's thread.
	 */
	public static void doEventPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}
	
	public static void doEventPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
	
	/**
	 * Scans the installed packages for an exact name match; a match launches that app, otherwise
	 * the store page for pkgName opens. Runs on the caller's thread, unlike doRate.
	 */
	public static void doOpenStoreUrl(String pkgName) {
		PackageManager pm = m_targetView.getPackageManager();
		boolean isInstalled= false;
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for(int i=0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if(p != null && p.packageName.equals(pkgName)) {
				isInstalled = true;
				break;
			}
		}
		try{
			if(isInstalled == false){
				String str = "market://details?id=" + pkgName;
				Intent localIntent = new Intent(Intent.ACTION_VIEW);
				localIntent.setData(Uri.parse(str));
				m_targetView.startActivity(localIntent);
			}else{
				// getLaunchIntentForPackage gives null for a package with no launcher activity;
				// startActivity then throws and the catch below prints and ignores it.
				Intent localIntent = m_targetView.getPackageManager().getLaunchIntentForPackage(pkgName);
				m_targetView.startActivity(localIntent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void doListDeveloperApps(String pubName) {
		try{
			// The pub: query asks the store for every app listed under that publisher name.
			String str = "market://search?q=pub:" + pubName;
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(str));
			m_targetView.startActivity(localIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a mail chooser with a fixed recipient and subject; the body carries the device model
	 * and Android release in the form (model, release).
	 */
	public static void doSendEmail() {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	try{
					String uristring="mailto:feedback@mail.example";
					Uri uri = Uri.parse(uristring);
					Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Block Puzzle Jewel"); 
					intent.putExtra(Intent.EXTRA_TEXT, "(" + Build.MODEL + ", " + Build.VERSION.RELEASE
				            + ")" );
					m_targetView.startActivity(Intent.createChooser(intent, ""));
				}catch(Exception e){
					e.printStackTrace();
				}
	        }
	    });
	}
	
	/**
	 * time is passed to the vibrator as milliseconds; nothing happens before initData.
	 */
	public static void doShake(int time) {
		if(m_targetView != null) {
			Vibrator vibrator = (Vibrator) m_targetView.getSystemService(Context.VIBRATOR_SERVICE);  
			vibrator.vibrate(time);
		}
	}
	
	/**
	 * True for apps without FLAG_SYSTEM; updated system apps keep that flag and so are excluded
	 * too.
	 */
	public static boolean filterApp(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a comma-separated list of packageName;label pairs for non-system packages that have a
	 * versionName, e.g. com.a.b;MyGame,com.c.d;Notes, or an empty string when none qualify.
	 */
	public static String GetInstallApps() {
		PackageManager pm = m_targetView.getPackageManager();
		String user_pkgs = "";
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                if ((p.versionName == null)
                        || (!FunctionLibrary.filterApp(p.applicationInfo))) {
                        continue;
                }
                String pkgName = p.applicationInfo.loadLabel(m_targetView.getPackageManager()).toString();
                // Spaces are stripped from the label, so My Game becomes MyGame.
                pkgName = pkgName.replaceAll(" ", "");
                pkgName = p.packageName+";"+pkgName;
                if(user_pkgs.length() == 0){
                	user_pkgs = pkgName;
                }else{
                	user_pkgs = user_pkgs+","+pkgName;
                }
        }
		return user_pkgs;
	}
	
	public static void doShareImage(final String image, final String title, final String desc) {
		String photoPath = null;
		// A value containing "/" is treated as a path and copied to share.png in the external
		// cache dir. A bare name is looked up under DCIM/Screenshots/. When the copy fails,
		// nothing is shared.
		if( image != null && image.contains("/") ){
			// Copies to a fixed share.png in the app's external cache, so each share overwrites
			// the previous file.
			File cacheFile = m_frameTarget.getContext().getExternalCacheDir();
			File shareFile = new File(cacheFile, "share.png");
			try(FileInputStream inputStream = new FileInputStream(image);
				FileOutputStream outputStream = new FileOutputStream(shareFile)){
				byte[] bytes = new byte[1024];
		        int length;
		        while (true) {
		            length = inputStream.read(bytes, 0, bytes.length);
		            if (length == -1) {
		                break;
		            }
		            outputStream.write(bytes, 0, length);
		        }
		        // 关闭文件流
		        outputStream.flush();
		        inputStream.close();
		        outputStream.close();
			}catch(Exception e2){
				return;
			}
			photoPath = shareFile.getPath();
		}else {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
		 		photoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		 		// Guards an empty root; when storage is unmounted photoPath stays null and the
		 		// check below returns.
		 		if( photoPath.isEmpty() ){
		 			return;
		 		}
		 		photoPath = photoPath+ "/DCIM/Screenshots/";
		 		photoPath = photoPath+image;
			}
		}
		if( photoPath == null || photoPath.isEmpty() ){
			return;
		}
		try{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath))).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// title goes into the text extra and desc into the subject extra.
			shareIntent.putExtra(Intent.EXTRA_TEXT, title);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
	        shareIntent.setType("image/*");
	        m_targetView.startActivity(Intent.createChooser(shareIntent, "Share"));
		}catch( Exception e ){
			
		}
	}
	
	/**
	 * Tries the Wi-Fi MAC first, prefixed "wifi" with colons removed: "01:23:45" gives
	 * "wifi012345". Then it tries the device ID prefixed "imei", then the SIM serial prefixed
	 * "sn". The placeholder MAC 02:00:00:00:00:00 that Android 6 and later return counts as none.
	 * Returns "" when none is available or any call throws.
	 */
	public static String GetDeviceIdentify() {
		try
		{
			String strID = new String();
			WifiManager wifiMgr = (WifiManager)m_targetView.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if(null != wifiInfo )
			{
				strID = wifiInfo.getMacAddress();
				if(null != strID && strID.length() > 0 && !"02:00:00:00:00:00".equals(strID))
				{
					strID = "wifi" + strID;
					strID = strID.replaceAll(":", "");
					return strID;
				}
			}
			// Reached when Wi-Fi info is null or the MAC is empty or the placeholder; the
			// telephony lookups come next.
			TelephonyManager tm = (TelephonyManager)m_targetView.getSystemService(Context.TELEPHONY_SERVICE);
			strID = tm.getDeviceId();
			if(null != strID && strID.length() > 0)
			{
				strID = "imei" + strID;
				return strID;
			}
			else
			{
				strID = tm.getSimSerialNumber();
				if(null != strID && strID.length() > 0)
				{
					strID = "sn" + strID;
					return strID;
				}
			}
		}
		catch(Exception e)
		{
		}
		return "";
	}
	
	/**
	 * Shows a short Toast on the UI thread, so it can be called from any thread once initData has
	 * run.
	 */
	public static void alert(final String text) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(m_targetView != null ) {               
		            Toast toast = Toast.makeText(m_targetView,text,Toast.LENGTH_SHORT);
		            toast.show();
	        	}
	        }
	    });
	}
	
	/**
	 * Any string Uri.parse accepts is handed to ACTION_VIEW; a failure such as no matching handler
	 * is printed and ignored.
	 */
	public static void openWebUrl(final String str) {
		m_targetView.runOnUiThread(new Runnable() {
	        public void run() {
	        	try{
					Uri uri = Uri.parse(str);
					Intent localIntent = new Intent(Intent.ACTION_VIEW,uri);
					m_targetView.startActivity(localIntent);
				}catch(Exception e){
					e.printStackTrace();
				}
	        }
	    });
	}
	
	/**
	 * Returns the string 0 whatever param is.
	 */
	public static String GetOnlineParam(String param) {
		return "0";
	}
}
