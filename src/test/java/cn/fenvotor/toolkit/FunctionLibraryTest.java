/*
 * Checks FunctionLibrary's static helpers against a real AppActivity under Robolectric. Analytics
 * calls go to the Analytics shadow, which takes effect because the Umeng package is instrumented.
 * Store, web, mail and share actions are read back from the activity's queue of started intents,
 * and files are checked on disk. Vibration, toasts, orientation, the installed-app list and the
 * device id are read through shadows of the system services and the package manager.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.analytics", shadows = Analytics.class)
public class FunctionLibraryTest {

    private AppActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void start() {
        // Cleared before the activity is built, because onCreate already records the analytics
        // start, which the first test expects as its first entry.
        Analytics.calls.clear();
        // Mounted storage is set before each test so getScreenshotsPath and copyToPhoto see a
        // usable external directory; one test later unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Idles first so that intents started from queued tasks are in the queue; returns null
        // when nothing was started.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a fake installed package with a version, a label and flags; FLAG_SYSTEM marks
     * system apps, which the installed-app list leaves out.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
    }

    @Test
    public void analyticsStartsWithTheLanguageAndEventsReachUmeng() {
        FunctionLibrary.doEventByName("level_start");
        FunctionLibrary.doEventVaule("score", 42);
        FunctionLibrary.doEventPageStart("menu");
        FunctionLibrary.doEventPageEnd("menu");
        idle();
        // The channel reported at start is the language and the country joined by a dash, for
        // example en-US.
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // doEventVaule sends its number with an empty map, hence value score {} 42.
        assertEquals(Arrays.asList("start umeng-app-key " + language + " E_UM_GAME", "event level_start",
                "value score {} 42", "page start menu", "page end menu"), Analytics.calls);
    }

    @Test
    public void rateOpensTheStorePageOnlyWithPlayServices() {
        FunctionLibrary.doRate();
        // Without the com.google.android.gms package installed, doRate starts nothing.
        assertNull(nextStarted());
        install("com.google.android.gms", "Play services", ApplicationInfo.FLAG_SYSTEM);
        FunctionLibrary.doRate();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page uses the app's own package name.
        assertEquals(Uri.parse("market://details?id=org.cocos2dx.cpp"), rate.getData());
    }

    @Test
    public void storeLaunchesAnInstalledAppOrOpensItsPageAndTheDeveloperPage() {
        FunctionLibrary.doOpenStoreUrl("com.example.other");
        // A package that is not installed opens its store page; once it has a launcher activity,
        // the same call starts that activity instead.
        assertEquals(Uri.parse("market://details?id=com.example.other"), nextStarted().getData());

        install("com.example.other", "Other", 0);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        FunctionLibrary.doOpenStoreUrl("com.example.other");
        assertEquals(launcher, nextStarted().getComponent());

        FunctionLibrary.doListDeveloperApps("Example Games");
        // The developer name goes into the pub: search as it is, spaces included.
        assertEquals(Uri.parse("market://search?q=pub:Example Games"), nextStarted().getData());
    }

    @Test
    public void webAndFeedbackOpen() {
        FunctionLibrary.openWebUrl("https://example.com/news");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com/news"), web.getData());

        FunctionLibrary.doSendEmail();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent arrives wrapped in a chooser, with a mailto address, a subject and the
        // device model in the body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
        assertTrue(mail.hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareCopiesAPathToTheCacheAndFindsABareNameInScreenshots() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // A full path is copied to share.png in the external cache and that copy is shared, with
        // the text and subject in EXTRA_TEXT and EXTRA_SUBJECT.
        FunctionLibrary.doShareImage(image.getPath(), "My score", "Beat it");
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(activity.getExternalCacheDir(), "share.png");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(shared.toPath()));
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Beat it", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // A bare file name is taken to lie in the DCIM/Screenshots folder under the screenshots
        // path, and that file is shared.
        FunctionLibrary.doShareImage("shot.png", "My score", "Beat it");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(FunctionLibrary.getScreenshotsPath() + "/DCIM/Screenshots/shot.png")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copyToPhotoMovesTheScreenshotAndNeedsMountedStorage() throws Exception {
        // With storage mounted, the screenshots path is the external storage directory; when
        // unmounted, it is an empty string.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FunctionLibrary.getScreenshotsPath());
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{4, 5});
        // The copy is a move: the bytes land in DCIM/Screenshots under the new name, the source is
        // deleted and the media scanner is given the new path.
        assertTrue(FunctionLibrary.copyToPhoto(image.getPath(), "saved.png"));
        String saved = FunctionLibrary.getScreenshotsPath() + "/DCIM/Screenshots/saved.png";
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(saved).toPath()));
        assertFalse(image.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Files.write(image.toPath(), new byte[]{4, 5});
        // With storage unmounted, the copy reports false.
        assertFalse(FunctionLibrary.copyToPhoto(image.getPath(), "saved.png"));
        assertEquals("", FunctionLibrary.getScreenshotsPath());
    }

    @Test
    public void vibrateToastAndOrientation() {
        FunctionLibrary.doShake(40);
        // The argument is the vibration length in milliseconds.
        assertEquals(40, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        FunctionLibrary.alert("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        assertTrue(FunctionLibrary.isScreenOriatationPortrait());
        // Switching the resource qualifiers to landscape turns the answer to false.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(FunctionLibrary.isScreenOriatationPortrait());
    }

    @Test
    public void installedAppsListsOnlyUserAppsWithoutSpacesInLabels() {
        install("com.example.game", "My Game", 0);
        install("com.example.system", "System Thing", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.notes", "Notes", 0);
        // Each user app becomes package;label with the spaces removed from the label, the apps are
        // joined with commas, and the FLAG_SYSTEM app is skipped: My Game becomes
        // com.example.game;MyGame.
        assertEquals("com.example.game;MyGame,com.example.notes;Notes", FunctionLibrary.GetInstallApps());
    }

    @Test
    public void deviceIdIsTheMacThenTheImeiThenTheSimSerial() {
        // Reading the phone's ids needs READ_PHONE_STATE, so it is granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("01:23:45:67:89:ab");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        // A MAC address wins: its colons are stripped and wifi is put in front.
        assertEquals("wifi0123456789ab", FunctionLibrary.GetDeviceIdentify());

        shadowOf(wifi).setMacAddress("");
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimSerialNumber("8986001");
        // An empty MAC falls through; with no device id set, the SIM serial is used with an sn
        // prefix.
        assertEquals("sn8986001", FunctionLibrary.GetDeviceIdentify());
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        // The address 02:00:00:00:00:00 is treated like no MAC.
        assertEquals("sn8986001", FunctionLibrary.GetDeviceIdentify());
        shadowOf(phone).setDeviceId("356938035643809");
        // A device id, once present, comes before the SIM serial and gets an imei prefix.
        assertEquals("imei356938035643809", FunctionLibrary.GetDeviceIdentify());

        shadowOf(phone).setDeviceId(null);
        shadowOf(phone).setSimSerialNumber(null);
        // With no MAC, device id or SIM serial, the result is an empty string.
        assertEquals("", FunctionLibrary.GetDeviceIdentify());
    }
}
