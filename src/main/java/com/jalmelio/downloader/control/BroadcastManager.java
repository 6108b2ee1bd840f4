/*
 * Receives system broadcasts for connectivity changes and package installs and turns them into
 * download-client actions. On a connectivity change it pauses every task when the device is
 * offline and resumes them when it is back online, through the MXDownloadClient singleton. On an
 * install or replace it looks up the stored FileEntity by package name. If one is found, it
 * broadcasts an app-installed event inside this app, sends the install reports and statistics
 * event described in the entity's report JSON, and then deletes the database row and the
 * downloaded file. The DAO is shared across receiver instances and is built from
 * MXDownloadClient.mContext, so that context must be set before the first instance is created.
 */
package com.jalmelio.downloader.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.util.LogUtils;
import com.nornedex.comics.utils.NetworkUtils;
import com.jalmelio.downloader.util.OkhttpUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastManager extends BroadcastReceiver {
    private static final String TAG = "ZGP";

    /**
     * Static, so the first receiver instance builds the DAO and every later instance the system
     * creates reuses it.
     */
    private static FileEntityDao mEntityDao;
    private MXDownloadClient mClient = null;

    public BroadcastManager() {
        if (mClient == null) {
            mClient = new MXDownloadClient();
        }
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(MXDownloadClient.mContext);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the three handled cases falls through to default and is ignored.
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION: // 网络变化广播
                LogUtils.e("接收并发送网络变化广播");

                handleNetState();

                break;
            // 添加一个应用(覆盖安装 替换应用 也会产生此广播)
            case Intent.ACTION_PACKAGE_ADDED:
            // Added and replaced share one handler, so installing over an existing app also
            // triggers install reporting and cleanup.
            case Intent.ACTION_PACKAGE_REPLACED:
                LogUtils.e("接收到 安装的广播");
                onPackageInstall(intent);

                break;

            default:
                break;
        }

    }

    /**
     * 网络变化
     * 
     * @param context
     */
    private void onNetStatusChange(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo.isConnected() && mobileInfo.isConnected()) {
                Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
            } else if (wifiInfo.isConnected() && !mobileInfo.isConnected()) {
                Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();
            } else if (!wifiInfo.isConnected() && mobileInfo.isConnected()) {
                Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
            }
        } else {

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++) {
                // 获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());

                if (networkInfo.isConnected()) {
                }

            }
        }
    }

    private void handleNetState() {
        // Connectivity is checked against the client's stored context, not the context passed to
        // onReceive. All tasks are paused or resumed together, with no per-task choice.
        if (!NetworkUtils.isNetworkConnected(MXDownloadClient.mContext)) {
            LogUtils.e("广播接收到网络连接断开");

            MXDownloadClient.getInstance().pauseAllTask();
        } else {
            LogUtils.e("广播接收到网络连接恢复");
            MXDownloadClient.getInstance().resumeAllTask();

        }

    }

    /**
     * 安装应用
     * 
     * @param intent
     */
    public void onPackageInstall(Intent intent) {
        // The data string of a package broadcast has the form "package:<name>", and substring(8)
        // drops the 8-character "package:" prefix. For example, "package:com.example.app" becomes
        // "com.example.app".
        String intentPackageName = intent.getDataString().substring(8).trim();// 获取安装的包名
        LogUtils.e("收到安装广播:" + intentPackageName);
        FileEntity entity = mEntityDao.queryByPkgName(intentPackageName);
        LogUtils.e("entity:" + entity);
        // Installs of packages with no stored entity end here with no broadcast, report or
        // deletion.
        if (entity != null) {
            Intent action = new Intent();
            action.setAction("com.jalmelio.broadcast.app.installed");
            action.putExtra("installfromsdk", true);
            action.putExtra("itemdata", entity);
            // setPackage limits delivery of the installed event to receivers in this app's own
            // package.
            action.setPackage(MXDownloadClient.mContext.getPackageName());
            MXDownloadClient.mContext.sendBroadcast(action);
            // Reports are sent before the row is deleted because installReportJson reads the
            // entity's report JSON and tracking fields.
            installReportJson(entity,intentPackageName);
            mEntityDao.deleteById(entity.id);
            // The file path is rebuilt as targetFolder/name.extension, the same rule the
            // notification code uses. For example, name "game" and extension "apk" give "game.apk"
            // in targetFolder.
            File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
            LogUtils.i("file存在么->" + file.exists());
            if (file.exists()) {
                System.gc();
                file.delete();
            }
        }
    }

    /**
     * Reads the "install" object of entity.stringReportJson in three stages: an optional "service"
     * POST, the "url" tracking links sent by GET, and an optional "stat" event passed to
     * MxStatisticsAgent. An exception anywhere outside the inner try, such as malformed JSON or a
     * missing "install" object, skips the remaining stages and is caught by the outer catch.
     */
    private void installReportJson(FileEntity entity,String installPkgName) {
        try {
            LogUtils.e("installReportJson()");
            LinkedHashMap<String, String> statMap = new LinkedHashMap<String, String>();

            List<String> trackingList = new ArrayList<String>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<String, String>();

            JSONObject installJson = new JSONObject(entity.stringReportJson).optJSONObject("install");
            // If "install" is absent, installJson is null and this line throws, so the outer catch
            // ends the method with nothing reported.
            JSONObject serviceJson = installJson.optJSONObject("service");

            if (serviceJson != null) {
                JSONObject bodyJson = serviceJson.optJSONObject("body");

            if (bodyJson != null) {
                // Missing "source" or "reportData" fields become empty strings through optString,
                // so the map always gets both keys when "body" exists.
                Object server_source_a = bodyJson.optString("source");
                Object reportData_a = bodyJson.optString("reportData");
                service_map.put("source", server_source_a.toString());
                service_map.put("reportData", reportData_a.toString());

                LogUtils.w("download service_map->" + service_map);
            }
            // The POST is sent whenever "service" exists, with an empty map if it has no "body".
            String url = serviceJson.optString("url");
            // reportMethod is set on the entity just before each report that uses it: "post" for
            // the service call and "get" for the tracking URLs.
            entity.reportMethod = "post";
            // 使用POST方法发送统计数据
            OkhttpUtils.reportDataString(entity, url, service_map);
            }

            JSONArray urlArray = installJson.optJSONArray("url");
            if (urlArray != null) {

            for (int i = 0; i < urlArray.length(); i++) {
            // Each array element is cast to String, so a non-string entry throws and the outer
            // catch skips every later stage.
            String install_item_a = (String)urlArray.get(i);

            if (install_item_a != null) {
            trackingList.add(install_item_a);
            }
            }

            // The URLs are joined with commas, so ["a","b"] becomes "a,b", replacing any earlier
            // installTracking. Without a "url" array, the entity keeps its existing
            // installTracking and reportMethod.
            entity.installTracking = getStr(trackingList);
            entity.reportMethod = "get";
            }

            // When getDownAndInstallTrackingList returns a list, each of its entries is reported.
            // Otherwise the whole installTracking string is sent in one call.
            if (entity.installTracking != null) {
                List<String> trackingDirectList = null;
                if (entity.getDownAndInstallTrackingList(entity.installTracking) != null) {
                    trackingDirectList = entity.getDownAndInstallTrackingList(entity.installTracking); // 直连的曝光
                }
                try {
                // Tracking is only reported when the installed package equals the entity's
                // packageName. The inner try keeps a failed report from skipping the stat stage.
                if(installPkgName!=null&&installPkgName.equals(entity.packageName)){
                    if (trackingDirectList == null) {//以直连的状态上报
                        OkhttpUtils.reportDataString(entity, entity.installTracking,null);
                    } else {
                        OkhttpUtils.reportDataList(entity, trackingDirectList,null);
                    }
                }
                } catch (Exception e) {
                	LogUtils.e("异常是->"+e.getMessage());
                    e.printStackTrace();
                }
            }

            JSONObject jsonObject_install_stat = installJson.optJSONObject("stat");
            if (jsonObject_install_stat != null) {
            String str_name = jsonObject_install_stat.optString("name");

            JSONArray JSonArray_install_data = jsonObject_install_stat.optJSONArray("data");
            // The key/value pairs of every data object are merged into one map, with later objects
            // overwriting equal keys. For example, [{"a":"1"},{"a":"2","b":"3"}] gives {a=2, b=3},
            // in first-insertion order.
            for (int data = 0; data < JSonArray_install_data.length(); data++) {

            JSONObject JSonObject_data_item = JSonArray_install_data.optJSONObject(data);
            Iterator<?> iterator3 = JSonObject_data_item.keys();
            while (iterator3.hasNext()) {
            String str_key_d_t = iterator3.next().toString();
            String str_value = JSonObject_data_item.optString(str_key_d_t, "");
            if (str_value != null) {
            statMap.put(str_key_d_t, str_value);
            }
            }
            }
            // optString never returns null, so str_name is "" when "name" is missing, and the
            // event is still sent whenever "stat" exists.
            if (str_name != null && statMap != null) {
            MxStatisticsAgent.onEventNow(str_name, statMap);
            }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Joins the list with commas between entries, so ["x","y","z"] gives "x,y,z". A null or empty
     * list gives "".
     */
    private String getStr(List<String> lists) {
        // The flag turns true after the first entry, so a comma goes before every entry except the
        // first.
        boolean isFirst = false;
        StringBuilder sb = new StringBuilder();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (isFirst) {
                    sb.append(",");

                } else {
                    isFirst = true;
                }

                sb.append(lists.get(i));
            }
        }
        return sb.toString();
    }

}
