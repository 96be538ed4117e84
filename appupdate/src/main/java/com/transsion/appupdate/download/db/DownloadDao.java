/*
 * Keeps one process-wide DAO that saves each DownloadTask as a row in the table that
 * task.getTableName() names. Rows are written from task.of() and read back through
 * valueOf(cursor). Writes, deletes and queryByUrl match on url; other lookups filter by app id,
 * package name or state. Queries take a prototype task whose clone is cleared and filled for each
 * row. Failures are logged and returned as -1, an empty or partial list, or a cleared clone,
 * instead of thrown. mDataBase holds the last handle taken from the helper and is shared by all
 * methods and closeDB.
 */
package com.transsion.appupdate.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.DownloadTask;
import com.transsion.common.log.CS;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao implements IDownloadDao {

    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * context argument.
     */
    private static DownloadDao sInstance = null;
    private SQLiteDatabase mDataBase = null;
    private DownloadDBHelper mDownloadHelper;

    /**
     * Passes the application context because this object lives in a static field for the life of
     * the process.
     */
    private DownloadDao(Context context) {
        mDownloadHelper = new DownloadDBHelper(context.getApplicationContext());
    }

    public static DownloadDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadDao(context);
        }
        return sInstance;
    }

    /**
     * Returns the new row id, or -1 on failure. SQLiteDatabase.insert reports a constraint
     * conflict, such as a duplicate url, as -1 rather than throwing; an exception from of() also
     * ends at -1.
     */
    @Override
    public long insert(DownloadTask downloadTask) {
        long insertId = -1L;
        try {
            mDataBase = mDownloadHelper.getWritableDatabase();
            insertId = mDataBase.insert(downloadTask.getTableName(), null, downloadTask.of());
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据插入失败， table：" + downloadTask.getTableName()
                    + ", error:" + e.getMessage());
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * All inserts share one transaction, and setTransactionSuccessful is reached only if nothing
     * throws, so an exception rolls back the whole batch. A row rejected for a duplicate url
     * returns -1 without throwing, so only that row is skipped and the rest commit.
     */
    @Override
    public void insert(List<DownloadTask> tasks) {
        try {
            mDataBase = mDownloadHelper.getWritableDatabase();
            mDataBase.beginTransaction();
            for (DownloadTask task : tasks) {
                mDataBase.insert(task.getTableName(), null, task.of());
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据插入失败，error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Commits if the transaction was marked successful, otherwise rolls back.
            mDataBase.endTransaction();
        }
    }

    /**
     * Rewrites every column that of() supplies for the row with the task's url.
     */
    @Override
    public int update(DownloadTask downloadTask) {
        ContentValues values = downloadTask.of();
        return update(downloadTask, values);
    }

    /**
     * Updates only the keys in values on the row whose url equals task.url. Returns the changed
     * row count, which is at most 1 because url is unique and 0 when the url is not stored, or -1
     * on an exception.
     */
    @Override
    public int update(DownloadTask task, ContentValues values) {
        int count = -1;
        try {
            mDataBase = mDownloadHelper.getWritableDatabase();
            count = mDataBase.update(task.getTableName(), values,
                    DLData.FIELD_URL + "=?", new String[]{task.url});
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", e.getLocalizedMessage());
        }
        return count;
    }

    /**
     * Writes just the state enum name and leaves sizes and other columns untouched.
     */
    @Override
    public int updateDownloadStatus(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put(DLData.FIELD_DOWNLOAD_STATE, downloadTask.downloadState.name());
        return update(downloadTask, values);
    }

    /**
     * Progress write: state plus total and finished byte counts in a single update.
     */
    @Override
    public int updateDownloadSize(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put(DLData.FIELD_DOWNLOAD_STATE, downloadTask.downloadState.name());
        values.put(DLData.FIELD_TOTAL_SIZE, downloadTask.totalSize);
        values.put(DLData.FIELD_FINISHED_SIZE, downloadTask.finishedSize);
        return update(downloadTask, values);
    }

    /**
     * Retry bookkeeping: writes state, retry count and failure type together.
     */
    @Override
    public int updateReDownloadTimes(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(DLData.FIELD_DOWNLOAD_STATE, task.downloadState.name());
        values.put(DLData.FIELD_REDOWNLOAD_TIME, task.reDownloadTimes);
        values.put(DLData.FIELD_DOWNLOAD_FAIL_TYPE, task.downloadFailType);
        return update(task, values);
    }

    /**
     * Builds the query from the prototype's table and column list and sorts newest first. Each row
     * gets a cleared clone before valueOf, so fields the row does not set keep no values from the
     * prototype. Opening the database happens outside the try, so a failure there reaches the
     * caller. An error during the loop returns the rows read so far.
     */
    @Override
    public <T extends DownloadTask> List<T> queryAll(T task) {
        Cursor cursor = null;
        List<T> tasks = new ArrayList<>();
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]), null, null, null, null, DLData.FIELD_START_TIME + " desc");
            if (cursor == null) {
                return tasks;
            }
            while (cursor.moveToNext()) {
                // The cast assumes clone() keeps the runtime type of task.
                T resultTask = (T) task.clone();
                resultTask.clear();
                resultTask.valueOf(cursor);
                tasks.add(resultTask);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return tasks;
    }

    /**
     * Returns unfinished tasks: INITIAL, WAITING, DOWNLOADING, PAUSE or FAILED. The five "?"
     * placeholders must match the five selection args, so adding a state means adding both a name
     * and a placeholder.
     */
    @Override
    public <T extends DownloadTask> List<T> queryAllDownload(T task) {
        Cursor cursor = null;
        List<T> tasks = new ArrayList<>();
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            String[] selectionArgs = new String[]{DownloadState.INITIAL.name(),
                    DownloadState.WAITING.name(),
                    DownloadState.DOWNLOADING.name(),
                    DownloadState.PAUSE.name(),
                    DownloadState.FAILED.name()};
            //state in(?,?) order by 指的是 按 startTime 倒序排序排列已有记录
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_DOWNLOAD_STATE + " in (?,?,?,?,?)",
                    selectionArgs,
                    null, null, DLData.FIELD_START_TIME + " desc");
            if (cursor == null) {
                return tasks;
            }
            while (cursor.moveToNext()) {
                T resultTask = (T) task.clone();
                resultTask.clear();
                resultTask.valueOf(cursor);
                tasks.add(resultTask);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return tasks;
    }

    /**
     * Returns tasks in INSTALLED, INSTALLING or FINISHED state, with three placeholders for three
     * args.
     */
    @Override
    public <T extends DownloadTask> List<T> queryInstallAll(T task) {
        Cursor cursor = null;
        List<T> tasks = new ArrayList<>();
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            String[] selectionArgs = new String[]{DownloadState.INSTALLED.name(),
                    DownloadState.INSTALLING.name(),
                    DownloadState.FINISHED.name()};
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_DOWNLOAD_STATE + " in (?,?,?)",
                    selectionArgs,
                    null, null, DLData.FIELD_START_TIME + " desc");
            if (cursor == null) {
                return tasks;
            }
            while (cursor.moveToNext()) {
                T resultTask = (T) task.clone();
                resultTask.clear();
                resultTask.valueOf(cursor);
                tasks.add(resultTask);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return tasks;
    }

    /**
     * Reads only the first matching row. When no row matches, it returns a cleared clone rather
     * than null, so callers detect "not found" from the cleared fields. null comes back only when
     * an exception occurs before the clone is made, for example when the query itself throws.
     */
    @Override
    public <T extends DownloadTask> T queryByUrl(T task) {
        Cursor cursor = null;
        T result = null;
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_URL + "=?", new String[]{task.url}, null, null, null);
            result = (T) task.clone();
            result.clear();
            if (cursor != null && cursor.moveToNext()) {
                result.valueOf(cursor);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return result;
    }

    /**
     * appId is bound as text. The app_id column is declared integer, so SQLite converts an
     * argument such as "7" before comparing and it matches 7. With several matches, the first
     * returned row is used, and no ORDER BY fixes which one that is.
     */
    @Override
    public <T extends DownloadTask> T queryByAppId(T task, int appId) {
        Cursor cursor = null;
        T result = null;
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            String selectionArg = String.valueOf(appId);
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_APP_ID + "=?", new String[]{selectionArg}, null, null, null);
            result = (T) task.clone();
            result.clear();
            if (cursor != null && cursor.moveToNext()) {
                result.valueOf(cursor);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return result;
    }

    /**
     * Android rejects a null bind argument with an exception, so a null pkgName ends in the catch
     * and returns null.
     */
    @Override
    public <T extends DownloadTask> T queryByPkgName(T task, String pkgName) {
        Cursor cursor = null;
        T result = null;
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_PKG_NAME + "=?", new String[]{pkgName}, null, null, null);
            result = (T) task.clone();
            result.clear();
            if (cursor != null && cursor.moveToNext()) {
                result.valueOf(cursor);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return result;
    }

    /**
     * No ORDER BY, so list order is whatever SQLite yields, unlike the other list queries.
     */
    @Override
    public <T extends DownloadTask> List<T> queryByState(T task, DownloadState downloadState) {
        Cursor cursor = null;
        List<T> tasks = new ArrayList<>();
        mDataBase = mDownloadHelper.getReadableDatabase();
        try {
            List<String> columnList = task.columns();
            String selectionArg = downloadState.name();
            cursor = mDataBase.query(task.getTableName(),
                    columnList.toArray(new String[columnList.size()]),
                    DLData.FIELD_DOWNLOAD_STATE + "=?",
                    new String[]{selectionArg}, null, null, null);
            if (cursor == null) {
                return tasks;
            }
            while (cursor.moveToNext()) {
                T resultTask = (T) task.clone();
                resultTask.clear();
                resultTask.valueOf(cursor);
                tasks.add(resultTask);
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "数据库查下失败， error:" + e.getMessage());
        } finally {
            releaseCursor(cursor);
        }
        return tasks;
    }

    /**
     * Removes the row whose url matches. Returns the deleted count, which is 0 if nothing matched,
     * or -1 on an exception. The file at filepath is left alone.
     */
    @Override
    public int delete(DownloadTask downloadTask) {
        int count = -1;
        try {
            mDataBase = mDownloadHelper.getWritableDatabase();
            count = mDataBase.delete(downloadTask.getTableName(),
                    DLData.FIELD_URL + "=?", new String[]{downloadTask.url});
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "删除加载失败" + e.getLocalizedMessage());
        }
        return count;
    }

    /**
     * Swallows close errors so the finally blocks return the already computed result instead of
     * throwing.
     */
    private void releaseCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", e.getLocalizedMessage());
        }
    }

    /**
     * Closes the most recent handle; a later getReadableDatabase or getWritableDatabase call on
     * the helper opens the database again.
     */
    public void closeDB() {
        try {
            if (mDataBase != null) {
                mDataBase.close();
            }
        } catch (Exception e) {
            CS.log.e("TMS_DOWNLOAD", "close database exception:" + e.getLocalizedMessage());
        }
    }
}
