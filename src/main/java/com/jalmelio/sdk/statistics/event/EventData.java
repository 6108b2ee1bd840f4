package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Event data include the serialized byte array data and storage & report strategy
 */
public class EventData {

    private List<EventEntity> mStatisticsEntities;
    private EventStatisticsDAO mEventStatisticsDAO;
    private EventStorageStrategy mStorageStrategy;
    private EventReportStrategy mReportStrategy;

    public EventData(EventStatisticsDAO eventStatisticsDAO) {
        mEventStatisticsDAO = eventStatisticsDAO;
        mStatisticsEntities = new ArrayList<>();
    }

    public void setStorageStrategy(EventStorageStrategy storageStrategy) {
        mStorageStrategy = storageStrategy;
    }

    public void setReportStrategy(EventReportStrategy reportStrategy) {
        mReportStrategy = reportStrategy;
    }

    /**
     * Let the report strategy prepare the data for reporting
     * @return the result of the report strategy
     */
    public boolean report() {
        // Requires setReportStrategy to have been called first, otherwise this throws
        // NullPointerException.
        return mReportStrategy.prepareData(this);
    }

    /**
     * Order matters: the type is stamped first, which for a delay strategy also sets the due time,
     * so that storage and report both see the final type. Both strategies must already be set.
     */
    public void add(EventEntity entity) {
        entity.setType(mReportStrategy.getType());
        mStatisticsEntities.add(entity);
        mStorageStrategy.store(this);
        mReportStrategy.report(this);
    }

    /**
     * Drop all the event statistics entities and fetch new data from local
     * @param type the entity type
     * @return {@code true} if the entity is not empty
     */
    public boolean get(int type) {
        // The in-memory list is replaced, not merged, so entities added but not yet saved are
        // dropped here.
        mStatisticsEntities.clear();
        // At most getCacheReportSize rows, oldest id first, and only those whose delay_time has
        // passed.
        mStatisticsEntities.addAll(mEventStatisticsDAO.query(type, StatisticsConfig.getCacheReportSize()));
        return !mStatisticsEntities.isEmpty();
    }

    public int count(int type) {
        return mEventStatisticsDAO.count(type);
    }

    /**
     * Removes from the database exactly the rows last loaded by get. The DAO deletes by id, so
     * entities never read back from the database have no stored id.
     */
    public void delete() {
        mEventStatisticsDAO.delete(mStatisticsEntities);
        mStatisticsEntities.clear();
    }

    public void delete(List<EventEntity> discardEntities) {
        mStatisticsEntities.removeAll(discardEntities);
        mEventStatisticsDAO.delete(discardEntities);
    }

    /**
     * Save the data to local and drop the temporary data
     */
    public void save() {
        // Inserts create new rows; entity ids are not written, so calling this on entities loaded
        // by get duplicates them.
        mEventStatisticsDAO.insert(mStatisticsEntities);
        mStatisticsEntities.clear();
    }

    public void update() {
        // Only the type column is written back, matched by id; this is how setTypeToOffline is
        // persisted.
        mEventStatisticsDAO.update(mStatisticsEntities);
        mStatisticsEntities.clear();
    }

    /**
     * Set type to {@link EventEntity#TYPE_OFFLINE}
     */
    public void setTypeToOffline() {
        for (EventEntity entity : mStatisticsEntities) {
            entity.setType(EventEntity.TYPE_OFFLINE);
        }
    }

    public boolean getData() {
        // Loads from storage only when the strategy allows it; false means either not ready or
        // nothing due.
        if (mReportStrategy.isSatisfiedToReport(this)) {
            return get(mReportStrategy.getType());
        }
        return false;
    }

    public List<EventEntity> getEntities() {
        return mStatisticsEntities;
    }
}
