/*
 * Registers the device with Google Cloud Messaging and reports the registration ID to a push
 * server. checkRegistration checks Play Services and the cached ID on the caller's thread.
 * Registration, the server report and the optional Callback all run as tasks on one background
 * executor. The ID is cached in private shared preferences together with the app version code, and
 * a version mismatch makes it count as absent, so the next check registers again. The reporting
 * step goes through a replaceable RegistrationReceiver, which by default is an HTTP POST
 * implementation created on first use.
 */
package se.dravedex.hammarby.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GCMRegistry {
    private static final String GCMSenderID = "YOUR_GCM_SENDER_ID";
    private static final String PrefsName = "GCMRegistry";
    private static final String PrefsKeyRegID = "registrationID";
    /**
     * The ID is stored next to the version code, so an app upgrade makes the cached ID stale.
     */
    private static final String PrefsKeyAppVersion = "appVersion";
    private static final String ServerURL = "http://push.example/?f=register_android";
    /**
     * Created on the first check that has a task and reused after that; being single-threaded, it
     * runs registration attempts one at a time in the order they were submitted.
     */
    private static ExecutorService sm_executor = null;
    /**
     * Null until first needed, or after setRegistrationReceiver(null), in which case the default
     * receiver is created again.
     */
    private static RegistrationReceiver sm_registrationReceiver = null;
    
    /**
     * Receives false when Play Services are unavailable or the ID could not be obtained or
     * reported, and true otherwise, including when a current ID was already stored.
     */
    public interface Callback {
        public void onFinish(boolean success);
    }

    public interface RegistrationReceiver {
        /**
         * Return true only once the ID has been delivered; false leaves the ID unstored, so a
         * later check tries again.
         */
        boolean onReceive(String packageName, String deviceID, String regID);
    }

    public static final class InternalRegistrationReceiver implements RegistrationReceiver {
        @Override
        public boolean onReceive(String packageName, String deviceID, String regID) {
            boolean ret = false;
            HttpURLConnection httpConn = null;
            InputStream is = null;
            try {
                // Locale.ENGLISH keeps the formatting independent of the device locale.
                String postData = String.format(Locale.ENGLISH, "gcm=1&package_name=%s&registration_id=%s&device_id=%s", packageName, regID, deviceID);
                Log.i("GCM", "GCM Server request: package_name=" + packageName);
                URL url = new URL(ServerURL);
                // The loop makes at most 10 requests: each response from a different URL
                // decrements this counter, and the tenth such response drops it to 0 and ends the
                // loop.
                int numRedirects = 10;
                // Follows redirects until the response comes from the requested URL
                while (true) {
                    httpConn = (HttpURLConnection)url.openConnection();
                    // A read timeout of 10 s and a connect timeout of 15 s; a timeout throws, is
                    // caught below and yields false.
                    httpConn.setReadTimeout(10000);
                    httpConn.setConnectTimeout(15000);
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoInput(true);
                    httpConn.setDoOutput(true);
                    httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = null;
                    BufferedWriter wr = null;
                    try {
                        out = httpConn.getOutputStream();
                        wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                        wr.write(postData);
                        wr.flush();
                    } finally {
                        closeStream(wr);
                        closeStream(out);
                    }
                    httpConn.connect();
                    is = httpConn.getInputStream();
                    URL newURL = httpConn.getURL();
                    // getURL reports where HttpURLConnection ended up after following redirects;
                    // if that differs from the requested URL, this response is dropped and the
                    // POST is sent again to the new address.
                    if (!url.sameFile(newURL)) {
                        url = newURL;
                        is.close();
                        is = null;
                    }
                    if (is != null || --numRedirects <= 0) break;
                }
                int responseCode = httpConn.getResponseCode();
                // Only 200 counts as success; any other code, including other 2xx codes, becomes
                // an exception and the method returns false.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception(String.format("Something went wrong: %d %s", responseCode, httpConn.getResponseMessage()));
                }
                Reader reader = null;
                try {
                    reader = new InputStreamReader(is);
                    // The body is only read into the log and not inspected, so any 200 reply
                    // counts as accepted.
                    StringBuffer html = new StringBuffer();
                    html.delete(0, html.length());
                    char[] tmp = new char[1024];
                    int len = 0;
                    // read returns -1 at end of stream, and zero-length reads add nothing.
                    while ((len = reader.read(tmp)) > -1) {
                        if (len > 0) {
                            html.append(tmp, 0, len);
                        }
                    }
                    html.insert(0, "GCM Server response: ");
                    Log.i("GCM", html.toString());
                } finally {
                    closeStream(reader);
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(is);
                // Runs on every path, so the last connection opened by the loop is released even
                // after an exception.
                if (httpConn != null) httpConn.disconnect();
            }
            return ret;
        }

        /**
         * Close failures are swallowed, so cleanup never changes the result already decided.
         */
        private static final void closeStream(Closeable in_closeable) {
            if (in_closeable != null) {
                try {
                    in_closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one default receiver.
     */
    private static final synchronized RegistrationReceiver getRegistrationReceiver() {
        if (sm_registrationReceiver == null) {
            sm_registrationReceiver = new InternalRegistrationReceiver();
        }
        return sm_registrationReceiver;
    }

    public static final synchronized void setRegistrationReceiver(RegistrationReceiver in_receiver) {
        sm_registrationReceiver = in_receiver;
    }
    
    /**
     * Synchronized on the class together with the other static methods, so the executor field and
     * the preference reads here do not interleave with a store.
     */
    public static synchronized void checkRegistration(final Context context,
                                                      final String deviceID,
                                                      final Callback completion) {
        Runnable task = null;
        boolean res = true;
        // Without Play Services no registration is attempted; a callback, if given, still gets
        // false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            res = false;
        } else if (getRegistrationID(context).length() == 0) {
            task = new Runnable() {
                @Override
                public void run() {
                    boolean res = true;
                    // Read again on the worker thread because an earlier queued task may have
                    // stored an ID in the meantime; that ID is then reported again without calling
                    // register.
                    String regID = getRegistrationID(context);
                    if (regID.length() == 0) {
                        regID = null;
                        try {
                            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                            // register is a blocking network call, and here it runs on the
                            // executor thread, not the caller's.
                            regID = gcm.register(GCMSenderID);
                        } catch (IOException e) {
                            regID = null;
                            e.printStackTrace();
                        }
                    }
                    // The short circuit keeps the receiver from ever getting a null ID; a failed
                    // register and a rejected report both end with false.
                    if (regID == null || !getRegistrationReceiver().onReceive(context.getPackageName(), deviceID, regID)) {
                        res = false;
                        Log.i("GCM", "GCM Server request failed" + (regID == null ? ": no registration ID" : ""));
                    } else {
                        // Stored once the push server has it, so a failed request is sent again
                        storeRegistrationID(context, regID);
                    }
                    // The callback runs on the executor thread, not on the thread that called
                    // checkRegistration.
                    if (completion != null) {
                        completion.onFinish(res);
                    }
                }
            };
        }
        // When nothing needs registering, the callback still runs on the executor with the result
        // decided above, so a caller that passes a callback is answered off its own thread in
        // every case.
        if (task == null && completion != null) {
            final boolean result = res;
            task = new Runnable() {
                @Override
                public void run() {
                    completion.onFinish(result);
                }
            };
        }
        if (task != null) {
            // Only this method writes the field, and it does so under the class lock, so at most
            // one executor is created.
            ExecutorService executor = sm_executor;
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
                sm_executor = executor;
            }
            executor.execute(task);
        }
    }

    /**
     * Applies the same staleness rule as getRegistrationID, so callers get an empty string rather
     * than an ID left by another app version.
     */
    public static synchronized String lastRegistrationID(final Context context) {
        return getRegistrationID(context);
    }

    // Returns an empty string if no ID is stored or it was stored by another app version
    private static synchronized String getRegistrationID(final Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String regID = prefs.getString(PrefsKeyRegID, "");
        if (regID.length() != 0) {
            // A missing version reads as Integer.MIN_VALUE. Example: an ID stored under version 3
            // while the app is now version 4 returns "", and checkRegistration registers again.
            int version = prefs.getInt(PrefsKeyAppVersion, Integer.MIN_VALUE);
            int appVersion = getAppVersion(context);
            if (version != appVersion) {
                regID = "";
            }
        }
        return regID;
    }
    
    private static synchronized void storeRegistrationID(final Context context, final String regID) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefsKeyRegID, regID);
        editor.putInt(PrefsKeyAppVersion, getAppVersion(context));
        // commit writes synchronously; its only caller is the registration task on the executor
        // thread.
        editor.commit();
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The error is wrapped in an unchecked exception, which reaches whoever asked to read
            // or store the ID.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
