/*
 * Wraps one ModelEntity together with the DAO that stores it and the strategy that reports it, and
 * refreshes the entity's JSON whenever the entity is set or saved. setReportStrategy must run
 * before report, and get or setModelEntity must run before delete or save, because those methods
 * dereference the fields.
 */
package com.jalmelio.sdk.statistics.model;

import com.google.gson.Gson;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

/**
 * 模型数据
 */
public class ModelData {

    private ModelReportStrategy mModelReportStrategy;
    private ModelStatisticsDAO mModelStatisticsDAO;

    private ModelEntity mModelEntity;

    public ModelData(ModelStatisticsDAO modelStatisticsDAO) {
        mModelStatisticsDAO = modelStatisticsDAO;
    }

    public void setModelEntity(ModelEntity modelEntity) {
        mModelEntity = modelEntity;

        Gson gson = new Gson();
        String json = gson.toJson(mModelEntity);
        mModelEntity.setJson(json);
    }

    public ModelEntity getModelEntity() {
        return mModelEntity;
    }

    public void setReportStrategy(ModelReportStrategy modelReportStrategy) {
        mModelReportStrategy = modelReportStrategy;
    }

    public void report() {
        mModelReportStrategy.report(this);
    }

    /**
     * The DAO's query treats the argument as a zero-based row position in id order, not as a row
     * id; false means there is no row at that position.
     */
    public boolean get(int id) {
        mModelEntity = mModelStatisticsDAO.query(id);
        return mModelEntity != null;
    }

    public boolean delete() {
        return mModelStatisticsDAO.delete(mModelEntity.getId());
    }

    public int count() {
        return mModelStatisticsDAO.count();
    }

    public void save() {
        // ic is set to 1 before serializing so the stored JSON carries it.
        mModelEntity.getBase().ic = 1;
        Gson gson = new Gson();
        String json = gson.toJson(mModelEntity);
        mModelEntity.setJson(json);
        mModelStatisticsDAO.insert(mModelEntity.getJson());
    }

}
