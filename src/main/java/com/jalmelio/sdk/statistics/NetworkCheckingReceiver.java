/*
 * Listens for connectivity broadcasts and, whenever an active network is connected, asks
 * ReportIntentService to report data held for offline sending. A single static receiver is
 * registered on the context from StatisticsConfig, so start and stop act on the same registration
 * no matter which instance calls them. start does nothing while a receiver is registered, and stop
 * clears it. StatisticsConfig.setContext must run before start or onReceive.
 */
package com.jalmelio.sdk.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class: NetworkCheckingReceiver
 * Note : 网络检测广播
 */
public class NetworkCheckingReceiver extends BroadcastReceiver
{

    /**
     * The one registered receiver, shared by all instances; null means nothing is registered.
     */
    private static NetworkCheckingReceiver sReceiver;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Connectivity broadcasts arrive on loss as well as gain, so only a connected network
        // starts an offline report.
        if (isNetworkAvailable())
        {
            Intent service = new Intent(context, ReportIntentService.class);
            service.setAction(ReportIntentService.ACTION_REPORT_OFFLINE);
            // Setting the package keeps the service intent inside this app.
            service.setPackage(context.getPackageName());
            context.startService(service);
        }
    }

    public void start()
    {
        if (sReceiver == null)
        {
            Logger.d("mx_statistics", "NetworkCheckingReceiver.start()");
            try
            {
                // A new instance is registered rather than this one, so the registration does not
                // depend on the object that called start.
                sReceiver = new NetworkCheckingReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                StatisticsConfig.getContext().registerReceiver(sReceiver, filter);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public void stop()
    {
        if (sReceiver != null)
        {
            Logger.d("mx_statistics", "NetworkCheckingReceiver.stop()");
            try
            {
                StatisticsConfig.getContext().unregisterReceiver(sReceiver);
            }
            catch (Exception ignored)
            {
            }
            // Cleared even when unregistering threw, so the next start registers again.
            sReceiver = null;
        }
    }

    private boolean isNetworkAvailable()
    {

        ConnectivityManager cm =
                (ConnectivityManager) StatisticsConfig.getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
