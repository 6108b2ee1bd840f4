/*
 * Singleton that works on the three static task lists held by DownloadService: downloading,
 * pending and paused. Callers look up a task by its entity id, move tasks between lists, and take
 * the next pending task. Taking a task moves it into the downloading list, and this only happens
 * while fewer than three tasks are downloading. Every method reads or changes DownloadService's
 * lists in place, so changes made here are seen by the service directly.
 */
package com.jalmelio.downloader.control;

import android.text.TextUtils;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.Priority;
import com.jalmelio.downloader.util.LogUtils;

import java.util.ArrayList;

public class DownloadQueue {

    /**
     * Concurrency limit checked by canDownload. getNextDownTask promotes nothing once three tasks
     * are downloading.
     */
    private static final int MAX_COUNT = 3;// 最大的同时执行的下载数
    private static DownloadQueue instance = null;

    /**
     * The instance is created lazily once, with a second null check under the class lock so that
     * concurrent first calls build a single object.
     */
    public static DownloadQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 是否可以开始下载一个新的任务
     * 
     * @return
     */
    public boolean canDownload() {
        // A null downloading list counts as having room.
        if (DownloadService.mDownloadingQuques == null ||
                DownloadService.mDownloadingQuques.size() < MAX_COUNT) {
            return true;
        }
        return false;
    }

    /**
     * 下载、等待、暂停队列是否都为空
     * 
     * @return
     */
    public boolean remainDownTask() {

        // Returns true only when all three lists are empty, meaning no work is left at all.
        if (DownloadService.mDownloadingQuques.size() == 0
                && DownloadService.mPendingQuques.size() == 0
                && DownloadService.mPausedQuques.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断任务是否正在下载
     * 
     * @param id
     * @return
     */
    public DownTask isTaskDownloading(String id) {
        // Linear scan by entity id that returns the first match, or null when the id is not
        // downloading.
        for (int i = 0; i < DownloadService.mDownloadingQuques.size(); i++) {
            if (DownloadService.mDownloadingQuques.get(i).getEntity().id.equals(id)) {
                return DownloadService.mDownloadingQuques.get(i);
            }
        }
        return null;
    }

    /**
     * 判断任务是否在等待队列中
     *
     * @param id
     * @return
     */
    public DownTask isTaskPending(String id) {

        for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
            if (DownloadService.mPendingQuques.get(i).getEntity().id.equals(id)) {
                return DownloadService.mPendingQuques.get(i);
            }
        }
        return null;
    }

    /**
     * 判断任务是否存在
     * 
     * @param id
     * @return
     */
    public DownTask isTaskExist(String id) {
        // Searches pending, then paused, then downloading, so a task present in several lists is
        // returned from the first of these. Null entries and null entities are skipped.
        LogUtils.e("isTaskExist:" + id);
        DownTask downTask = null;
        if (DownloadService.mPendingQuques != null && DownloadService.mPendingQuques.size() > 0) {
            for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
                downTask = DownloadService.mPendingQuques.get(i);

                if (downTask != null) {
                    FileEntity entity = downTask.getEntity();
                    if (entity != null && entity.id.equals(id)) {
                        LogUtils.e("任务在等待队列中 ");
                        return downTask;
                    }
                }
            }
        }

        if (DownloadService.mPausedQuques != null && DownloadService.mPausedQuques.size() > 0) {
            for (int i = 0; i < DownloadService.mPausedQuques.size(); i++) {
                downTask = DownloadService.mPausedQuques.get(i);

                if (downTask != null) {
                    FileEntity entity = downTask.getEntity();
                    if (entity != null && entity.id.equals(id)) {
                        LogUtils.e("任务在暂停队列中 ");
                        return downTask;
                    }
                }
            }
        }

        if (DownloadService.mDownloadingQuques != null && DownloadService.mDownloadingQuques.size() > 0) {
            for (int i = 0; i < DownloadService.mDownloadingQuques.size(); i++) {
                downTask = DownloadService.mDownloadingQuques.get(i);

                if (downTask != null) {
                    FileEntity entity = downTask.getEntity();
                    if (entity != null && entity.id.equals(id)) {
                        LogUtils.e("任务在下载队列中 ");
                        return downTask;
                    }
                }
            }
        }

        return null;

    }

    /**
     * 根据任务id从暂停队列中返回任务
     *
     * @param id
     * @return
     */
    public DownTask isTaskPaused(String id) {
        for (int i = 0; i < DownloadService.mPausedQuques.size(); i++) {
            if (DownloadService.mPausedQuques.get(i).getEntity().id.equals(id)) {
                return DownloadService.mPausedQuques.get(i);
            }
        }
        return null;
    }

    /**
     * 移除正在下载的任务
     * 
     * @param task
     */
    public void removeDownloadingTask(DownTask task) {
        // Matches by list equality on the task object, not by id. Use removeFromQueue to remove by
        // id.
        if (task != null && DownloadService.mDownloadingQuques.contains(task)) {
            DownloadService.mDownloadingQuques.remove(task);
        }
    }

    /**
     * 移除掉等待队列中的任务
     * 
     * @param task
     */
    public void removePendingTask(DownTask task) {
        if (task != null && DownloadService.mPendingQuques.contains(task)) {
            DownloadService.mPendingQuques.remove(task);
        }
    }

    /**
     * 从下载、等待、暂停队列中移除任务
     *
     * @param id
     */
    public void removeTask(String id) {

        // Clears the id from all three lists, so the task ends up in none of them, whichever state
        // it was in.
        LogUtils.e("从下载队列中移除");
        removeFromQueue(id, DownloadService.mDownloadingQuques);

        LogUtils.e("从等待下载队列中移除");
        removeFromQueue(id, DownloadService.mPendingQuques);

        LogUtils.e("从暂停下载队列中移除");
        removeFromQueue(id, DownloadService.mPausedQuques);

    }

    /**
     * 从队列中移除
     * 
     * @param id 任务的id
     * @param queue 任务队列
     */
    public void removeFromQueue(String id, ArrayList<DownTask> queue) {
        LogUtils.e("removeFromQueue():" + queue.size());
        // An empty id, a null list or an empty list leaves the list unchanged.
        if (!TextUtils.isEmpty(id) && queue != null && queue.size() != 0) {
            for (int i = 0; i < queue.size(); i++) {

                DownTask downtask = queue.get(i);
                if (downtask != null) {
                    FileEntity entity = downtask.getEntity();// 下载实体
                    if (entity.id.equals(id)) {
                        queue.remove(i);
                        // Stepping back after the removal re-checks the element that shifted into
                        // slot i, so every entry with the id is removed. For example, removing A
                        // from [A, A, B] leaves [B].
                        i--;
                    }
                }
            }
        }
    }

    /**
     * 从暂停队列中移除
     * 
     * @param task
     */
    public void removePauseTask(DownTask task) {
        if (task != null && DownloadService.mPausedQuques.contains(task)) {
            DownloadService.mPausedQuques.remove(task);
        }
    }

    /**
     * 暂停某个任务
     * 
     * @param task
     */
    public void pauseTask(DownTask task) {
        if (DownloadService.mPausedQuques.contains(task)) {
            return;
        }
        if (task == null) {
            return;
        }

    }

    /**
     * 获取即将被下载的任务
     * 
     * @return
     */
    public DownTask getNextDownTask() {
        // Returns null when nothing is pending or three tasks already run, so the caller starts
        // nothing.
        if (DownloadService.mPendingQuques.size() == 0 || !instance.canDownload()) {
            return null;
        }

        // 优先下载高级的任务
        DownTask task = null;
        // Levels are tried from IMMEDIATELY to HIGH, NORMAL and LOW. Within a level, the earliest
        // pending task wins, and the chosen task is already moved into the downloading list.
        task = getNextPriorityTask(Priority.IMMEDIATELY);
        if (task == null) {
            task = getNextPriorityTask(Priority.HIGH);
        }
        if (task == null) {
            task = getNextPriorityTask(Priority.NORMAL);
        }
        if (task == null) {
            task = getNextPriorityTask(Priority.LOW);
        }

        // Reached only when no pending task has one of the four priorities. The head of the
        // pending list is then promoted the same way.
        if (task == null) {
            // 从等待队列中拿任务,加入到下载队列中执行,从等待队列中移除该任务
            task = DownloadService.mPendingQuques.get(0);
            addTaskToQueue(task, DownloadService.mDownloadingQuques);
            DownloadService.mPendingQuques.remove(task);
        }
        return task;

    }

    /**
     * 将下载任务加入到队列中
     * 
     * @param task
     * @param queue 任务队列
     */
    public void addTaskToQueue(DownTask task, ArrayList<DownTask> queue) {
        // Adds a task only if it is not already in the list, so a task is never listed twice in
        // one queue.
        if (task != null && queue != null && !queue.contains(task)) {
            queue.add(task);
        }
    }

    /**
     * 根据优先级拿取任务
     * 
     * @param priority
     * @return
     */
    public DownTask getNextPriorityTask(Priority priority) {
        DownTask task = null;
        for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
            // The first pending task with the given priority is moved: added to downloading, then
            // removed from pending by index.
            if (DownloadService.mPendingQuques.get(i).getEntity().priority.equals(priority)) {
                task = DownloadService.mPendingQuques.get(i);

                addTaskToQueue(task, DownloadService.mDownloadingQuques);

                DownloadService.mPendingQuques.remove(i);

                return task;
            }
        }

        return task;
    }

    /**
     * 获取暂停任务队列长度
     * 
     * @return
     */
    public int getPausedListSize() {
        // A null paused list counts as size 0.
        if (DownloadService.mPausedQuques == null) {
            return 0;
        } else {
            return DownloadService.mPausedQuques.size();
        }
    }

    /**
     * 获取等待队列
     * 
     * @return
     */
    public ArrayList<DownTask> getPendingQueues() {
        // These getters return the live lists, so a caller's changes modify the service's state
        // directly.
        return DownloadService.mPendingQuques;
    }

    /**
     * 获取正在下载的队列
     * 
     * @return
     */
    public ArrayList<DownTask> getDownloadingQueues() {
        return DownloadService.mDownloadingQuques;
    }

    /**
     * 获取暂停的任务队列
     * 
     * @return
     */
    public ArrayList<DownTask> getPausedQueues() {
        return DownloadService.mPausedQuques;
    }

}
