/*
 * Does all statistics work on the IntentService worker thread, one intent at a time, choosing the
 * work by the intent action. Event work builds an EventData over EventStatisticsDAO with storage
 * and report strategies from the factories, and model work does the same with ModelData. Startup
 * schedules delay polling, turns delay events into offline ones from 07:00, then reports cached
 * data by the standard and offline strategies. After each offline report, checkOfflineData
 * unregisters the network receiver once no offline events or model records remain.
 */
package com.jalmelio.sdk.statistics;

import android.app.IntentService;
import android.content.Intent;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategyFactory;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategyFactory;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.ModelEntity;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategyFactory;

import java.util.Calendar;

/**
 * Class: ReportIntentService
 * Note : 数据上报组件
 */
public class ReportIntentService extends IntentService
{

    /**
     * Senders must set exactly these strings as the intent action, or the switch falls through to
     * default and nothing happens.
     */
    public static final String ACTION_STARTUP = "statistics_action_startup";
    public static final String ACTION_ADD_INSTANT_EVENT = "statistics_action_add_instant";
    public static final String ACTION_ADD_CACHE_EVENT = "statistics_action_add_cache";
    public static final String ACTION_REPORT_DELAY = "statistics_action_report_delay";
    public static final String ACTION_REPORT_OFFLINE = "statistics_action_report_offline";
    public static final String ACTION_REPORT_MODEL = "statistics_action_report_model";

    public ReportIntentService()
    {
        super("ReportIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            Event event = null;
            try
            {
                // A missing extra or one of another type leaves event null; the cast error is
                // swallowed, and the add methods ignore null.
                event = (Event) intent.getSerializableExtra("event_data");
            }
            catch (Exception ignored)
            {
            }

            // A switch on a String throws NullPointerException when the intent has no action.
            switch (action)
            {
                case ACTION_STARTUP:
                    scheduleDelayDataPolling();
                    // Runs before the offline report at the next steps, so delay events converted
                    // here are sent in the same pass.
                    transformDelayDataToOffline();
                    reportCacheDataByStandardStrategy();
                    reportCacheDataByOfflineStrategy();
                    break;
                case ACTION_ADD_INSTANT_EVENT:
                    addInstantData(event);
                    break;
                case ACTION_ADD_CACHE_EVENT:
                    addCacheData(event);
                    break;
                case ACTION_REPORT_DELAY:
                    reportCacheDataByDelayStrategy();
                    break;
                case ACTION_REPORT_OFFLINE:
                    reportCacheDataByOfflineStrategy();
                    // Both reports call checkOfflineData, so the receiver is stopped only when
                    // events and models are both empty.
                    reportOfflineModelData();
                    break;
                case ACTION_REPORT_MODEL:
                    try
                    {
                        // A wrong or missing model extra is swallowed and nothing is reported.
                        reportOnlineModelData((ModelEntity) intent.getSerializableExtra("model_data"));
                    }
                    catch (Exception ignored)
                    {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void reportOnlineModelData(ModelEntity entity)
    {

        ModelData data = new ModelData(new ModelStatisticsDAO());
        data.setModelEntity(entity);
        data.setReportStrategy(new ModelReportStrategyFactory().createOnlineReportStrategy());
        data.report();
    }

    private void reportOfflineModelData()
    {

        ModelData data = new ModelData(new ModelStatisticsDAO());
        data.setReportStrategy(new ModelReportStrategyFactory().createOfflineReportStrategy());
        data.report();
        // Runs after the report, so records sent just now no longer count.
        checkOfflineData();
    }

    private void checkOfflineData()
    {

        // 1: offline event type
        int counter1 = new EventData(new EventStatisticsDAO()).count(1);
        int counter2 = new ModelData(new ModelStatisticsDAO()).count();
        // Any offline row left keeps the receiver registered, so the next reconnect tries again.
        if ((counter1 == 0) && (counter2 == 0))
        {
            // A new instance is enough because stop works on the static registration.
            new NetworkCheckingReceiver().stop();
        }
    }

    private void transformDelayDataToOffline()
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is 0 to 23: at 06:59 the hour is 6 and delay events stay; from 07:00 on they
        // are converted.
        if (hour >= 7)
        {
            EventData data = new EventData(new EventStatisticsDAO());
            // 2: delay event type
            while (data.get(2))
            {
                data.setTypeToOffline();
                data.update();
            }
        }
    }

    private void scheduleDelayDataPolling()
    {

        new DelayDataScheduler().schedule();
    }

    private void addInstantData(Event event)
    {

        if (event != null)
        {
            EventData data = new EventData(new EventStatisticsDAO());
            // Instant storage goes with the instant report strategy; addCacheData pairs the cache
            // strategies the same way.
            data.setStorageStrategy(new EventStorageStrategyFactory().createInstantStorageStrategy());
            data.setReportStrategy(new EventReportStrategyFactory().createInstantReportStrategy());
            data.add(new EventEntity(event));
        }
    }

    private void addCacheData(Event event)
    {

        if (event != null)
        {
            EventData data = new EventData(new EventStatisticsDAO());
            data.setStorageStrategy(new EventStorageStrategyFactory().createCacheStorageStrategy());
            data.setReportStrategy(new EventReportStrategyFactory().createCacheReportStrategy());
            data.add(new EventEntity(event));
        }
    }

    private void reportCacheDataByStandardStrategy()
    {

        EventData data = new EventData(new EventStatisticsDAO());
        data.setReportStrategy(new EventReportStrategyFactory()
                .createStandardCacheReportStrategy());
        data.report();
    }

    private void reportCacheDataByDelayStrategy()
    {

        EventData data = new EventData(new EventStatisticsDAO());
        data.setReportStrategy(new EventReportStrategyFactory().createDelayCacheReportStrategy());
        data.report();
    }

    private void reportCacheDataByOfflineStrategy()
    {

        EventData data = new EventData(new EventStatisticsDAO());
        data.setReportStrategy(new EventReportStrategyFactory().createOfflineReportStrategy());
        data.report();
        checkOfflineData();
    }
}
