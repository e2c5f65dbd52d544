/*
 * Runs app-update work in an Android started service. Callers use the static helpers to send an
 * intent whose "action" extra selects a version check or an APK download, and onStartCommand
 * dispatches it. The check asks a Retrofit/RxJava endpoint built in onCreate for upgrade data on a
 * new thread. It then compares the returned version with the installed versionName on the main
 * thread and either broadcasts ACTION_HAVE_UPGRADE_INFO locally with the UpgradeInfo or reports
 * through errorCallBack. The download hands the URL to FileDownloadManger and mirrors its listener
 * callbacks in DownloadNotification, installing the file when it finishes. isChecking keeps only
 * one check in flight, and onCreate must run before any command because it sets upgradeRequest and
 * context.
 */
package com.garlanix.cloud.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.utils.AppConfig;
import com.garlanix.cloud.utils.BroadcastActions;
import com.garlanix.cloud.utils.PhoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpgradeService extends Service {
    /**
     * Milliseconds; getContent uses it for both the connect and the read timeout, so each step may
     * wait up to 10 seconds.
     */
    public static final int TIME_OUT = 10 * 1000;
    public static final String EXTRA_ACTION = "action";
    /**
     * Default when the intent has no action extra; onStartCommand then does nothing because no
     * case matches it.
     */
    public static final int ACTION_NULL = 0x0;
    public static final int ACTION_CHECK = 0x1;
    public static final int ACTION_DOWNLOAD = 0x2;
    private static final String TAG = UpgradeService.class.getSimpleName();
    private HMLog log = new HMLog("upgrade");
    /**
     * Set when a check starts and cleared in onCompleted or onError, so an ACTION_CHECK arriving
     * in between only logs.
     */
    private AtomicBoolean isChecking = new AtomicBoolean(false);
    private FileDownloadManger mFileDownloadManger;
    private UpgradeRequest upgradeRequest;
    private Context context;

    /**
     * Starting an already running service delivers another onStartCommand to the same instance
     * rather than creating a new one, so repeated calls reach onStartCheck, where isChecking
     * filters them.
     */
    public static void checkAppVersion(Context context, boolean forceCheck) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_CHECK);
        context.startService(intent);
    }

    /**
     * Both handled error types send the same ACTION_FM_UPGRADE_INFO broadcast with no extras, so a
     * receiver cannot tell them apart from the intent; any other ErrorType sends nothing.
     */
    private ErrorCallBack errorCallBack=new ErrorCallBack(){

        @Override
        public void onError(ErrorType errorType) {
            Log.i("denglin"," errorCallBack upgrade fmware");
            if(errorType==ErrorType.APP_VERSION_NOT_NEW){
                Intent intent = new Intent(BroadcastActions.ACTION_FM_UPGRADE_INFO);
                LocalBroadcastManager.getInstance(CloudApplication.getContext()).sendBroadcast(intent);
            }else if(errorType==ErrorType.ERROR){
                Intent intent = new Intent(BroadcastActions.ACTION_FM_UPGRADE_INFO);
                LocalBroadcastManager.getInstance(CloudApplication.getContext()).sendBroadcast(intent);
            }
        }
    };

    private void onStartCheck() {
        // getAndSet tests and sets in one atomic step, so two commands cannot both start a
        // request.
        if (!isChecking.getAndSet(true)) {
            log.i(TAG, "开始检测升级!");
            // The develop-mode preference goes to the server as the string "1" or "0".
            boolean developMode = AppConfig.isDevelopMode(context);
            String strDevelopMode="0";
            if(developMode) strDevelopMode="1";
            // The request runs on a fresh thread and results are observed on the main thread, so
            // the broadcasts and errorCallBack run there.
            upgradeRequest.getUpgradeResult("3.6", context.getPackageName(), strDevelopMode).
                    subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpgradeResult>() {
                        @Override
                        public void onCompleted() {
                            // Clears the flag after a successful response so the next check can
                            // start.
                            isChecking.set(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The flag is cleared on failure too; without this no later check
                            // would ever run. Network and conversion failures are both reported as
                            // ErrorType.ERROR.
                            isChecking.set(false);
                            Log.i("denglin", "not find app onError ");
                            if(errorCallBack!=null){
                                errorCallBack.onError(ErrorType.ERROR);
                            }
                        }

                        @Override
                        public void onNext(UpgradeResult upgradeResult) {
                            // A null result, a null list or an empty list is handled like a
                            // failure and reported as ERROR in the else branch.
                            if (upgradeResult != null && upgradeResult.getUpgradeInfoList() != null && !upgradeResult.getUpgradeInfoList().isEmpty()) {
                                // Uses the entry at index 1 of the list, not the first entry.
                                UpgradeInfo upgradeInfo = (UpgradeInfo) upgradeResult.getUpgradeInfoList().get(1);
                                // If the entry is null, the compared version stays "0" and type
                                // stays 0.
                                String compareVersion = "0";
                                int type = 0;
                                if (upgradeInfo != null) {
                                    compareVersion = upgradeInfo.getVersion();
                                }
                                if (upgradeInfo != null) {
                                    type = upgradeInfo.getType();
                                }
                                //对比当前版本和返回的版本信息
                                if (PhoneUtils.compareVersion(getCurrentVersion(), compareVersion)) {
                                    //当前版本小与返回的版本,提醒升级
                                    Intent intent = new Intent(BroadcastActions.ACTION_HAVE_UPGRADE_INFO);
                                    // Stored under "upgradeInfo", the same key as
                                    // BroadcastActions.EXTRA_UPGRADE_INFO, so a receiver can pass
                                    // it straight to startDownload.
                                    intent.putExtra("upgradeInfo", upgradeInfo);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }else{
                                    Log.i("denglin"," find app but version lower");
                                    if(errorCallBack!=null){
                                        errorCallBack.onError(ErrorType.APP_VERSION_NOT_NEW);
                                    }
                                }
                            } else {
                                Log.i("denglin", "not find app ");
                                if(errorCallBack!=null){
                                    errorCallBack.onError(ErrorType.ERROR);
                                }
                            }
                        }
                    });
        } else {
            log.d(TAG, "正在检测中!!!!");
        }
    }

    /**
     * Synchronized on the service, so overlapping download commands call startDownload one at a
     * time. upgradeInfo must be non-null because getUrl is called on it directly.
     */
    private synchronized void onStartDownload(final UpgradeInfo upgradeInfo) {
        String url = upgradeInfo.getUrl();
        mFileDownloadManger.startDownload(url, new FileDownloadManger.DownloadListener() {
            @Override
            public void onStart(String url) {
                // Shows the progress notification at 0 before any bytes arrive.
                DownloadNotification.getInstance().notifyProgress(UpgradeService.this, url, 0);
            }

            @Override
            public void onProgress(String url, int progress, long total, long max) {
                DownloadNotification.getInstance().notifyProgress(UpgradeService.this, url, progress);
            }

            @Override
            public void onFinished(File file) {
                // Installation is requested before the success notification is posted.
                PhoneUtils.installApkFile(UpgradeService.this, file);
                DownloadNotification.getInstance().notifySuccess(UpgradeService.this, file);
            }

            @Override
            public void onFailed(Exception e) {
                log.e(TAG, "download error ", e);
                // The failure notification receives the whole UpgradeInfo, not just the URL.
                DownloadNotification.getInstance().notifyError(UpgradeService.this, upgradeInfo);
            }
        });
    }

    /**
     * Reads the stream as UTF-8 line by line and joins the lines with no separator, then turns
     * "&lt;" and "&gt;" back into "<" and ">". For example, lines "a&lt;b" and "&gt;c" give
     * "a<b>c". A null stream returns "", and an exception returns whatever was read so far.
     */
    public static String parseInputStream(InputStream inputStream) {
        String re = "";
        if (inputStream == null) {
            return re;
        }
        StringBuffer out = new StringBuffer();
        try {
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                out.append(temp);
            }
            Log.d("router_debug", out.toString());
            // Pattern.LITERAL makes the entity text match as-is rather than as a regular
            // expression.
            Pattern pattern = Pattern.compile("&lt;", Pattern.LITERAL);
            out = new StringBuffer(pattern.matcher(out).replaceAll("<"));

            Pattern pattern2 = Pattern.compile("&gt;", Pattern.LITERAL);
            out = new StringBuffer(pattern2.matcher(out).replaceAll(">"));

            reader.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }


    /**
     * The UpgradeInfo travels as a parcelable extra under EXTRA_UPGRADE_INFO; onStartCommand reads
     * it back with getParcelableExtra.
     */
    public static void startDownload(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_DOWNLOAD);
        intent.putExtra(BroadcastActions.EXTRA_UPGRADE_INFO, upgradeInfo);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, UpgradeService.class));
    }

    /**
     * Fetches the URL with plain HttpURLConnection and returns the unescaped body. Any failure,
     * such as a malformed URL or a timeout, is swallowed and yields "".
     */
    public String getContent(String url) {
        String re = "";
        try {
            URL url2 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
            connection.setReadTimeout(UpgradeService.TIME_OUT);
            connection.setConnectTimeout(UpgradeService.TIME_OUT);
            InputStream inputStream = connection.getInputStream();
            re = parseInputStream(inputStream);
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * Supplies the installed versionName for the comparison; if the package lookup fails, it falls
     * back to the literal "3.6", the same literal the check request sends.
     */
    private String getCurrentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "3.6";
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFileDownloadManger = FileDownloadManger.getInstance(this);
        // Writes every request and response line, including bodies at Level.BODY, to logcat.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("denglin"," okHttpClient message = "+ message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient=new OkHttpClient
                .Builder().addInterceptor(loggingInterceptor).build();
        // The base URL can be overridden by the system property, otherwise the default is used.
        // Retrofit rejects a base URL that does not end with a slash.
        upgradeRequest =
                new Retrofit.Builder().baseUrl(System.getProperty("garlanix.upgrade.url", "http://upgrade.example/app/")).addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(UpgradeRequest.class);
        // Set here because onStartCheck reads it; Android calls onCreate before any
        // onStartCommand.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can deliver when it restarts the service, is skipped.
        if (intent != null) {
            int action = intent.getIntExtra(EXTRA_ACTION, ACTION_NULL);
            switch (action) {
                case ACTION_CHECK:
                    onStartCheck();
                    break;
                case ACTION_DOWNLOAD:
                    UpgradeInfo upgradeInfo = intent.getParcelableExtra(BroadcastActions.EXTRA_UPGRADE_INFO);
                    onStartDownload(upgradeInfo);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Parses content into an UpgradeInfo with Gson. Malformed JSON prints the stack trace and
     * returns null, and null or empty content also gives null.
     */
    public UpgradeInfo praseJsonString(String content) {
        UpgradeInfo result=null;
        Gson gson = new Gson();
        try {
            result= gson.fromJson(content, UpgradeInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives an ErrorType when a check fails or finds no newer version.
     */
    public interface ErrorCallBack{
        void onError(ErrorType errorType);
    }
}
