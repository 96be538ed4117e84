/*
 * Keeps one shared writable SQLite connection and maps rows of the creative, img_info, app_detail,
 * os_lab_app_detail, sdk_app_config and del_creative tables to and from the bean classes. Incoming
 * lists are written in one transaction per batch, and each row goes through saveOrUpdate, which
 * updates by a key column or else inserts. Creatives are read back with their img_info rows,
 * matched by cid. getAllCachedCreativeInfo hides any creative whose images lack a cached path
 * until updateImageCachedFilePath fills it in. Deleting creatives also deletes their image rows
 * and logs each id and version in del_creative.
 */
package com.transsion.appupdate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.transsion.appupdate.reportBean.CreativeStatusData;
import com.transsion.appupdate.utils.Constants;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.CreativeIndex;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.ImgInfo;
import com.transsion.common.bean.ImgInfoDL;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.bean.SdkAppID;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Most query methods here return null, not an empty list, when mDB is null or no rows match, so
 * callers must check for null before iterating; getAllCachedCreativeInfo is the one read that can
 * also return an empty list, after it has filtered out every creative.
 */
public class DBManager {

    /**
     * The one connection opened in the constructor and used by every method; each public method
     * first checks it for null and then does nothing or returns null.
     */
    private SQLiteDatabase mDB;
    private DBHelper mHelper;
    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees the fully constructed instance, not a partly initialised one.
     */
    private static volatile DBManager sInstance;

    /**
     * Private so the only way in is getInstance; the writable database is opened at once, so the
     * first getInstance call pays the cost of opening it and later calls reuse the same
     * connection.
     */
    private DBManager(Context context) {
        mHelper = new DBHelper(context);
        mDB = mHelper.getWritableDatabase();
    }

    // 单例模式，确保对象唯一
    public static DBManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made while
        // holding the class lock, stops two threads that both passed the outer check from each
        // building an instance.
        if (sInstance == null) {
            synchronized (DBManager.class) {
                if (sInstance == null) {
                    // The context comes from CoreUtil.getContext() rather than from a parameter,
                    // which is why getInstance takes no arguments.
                    sInstance = new DBManager(CoreUtil.getContext());
                }
            }
        }
        return sInstance;
    }

    /*
      关闭数据库
     */
    private synchronized void closeDB() {
        if (mDB != null) {
            mDB.close();
        }
    }

    /**
     * 素材已使用次数加1
     *
     * @param creativeId    素材ID
     * @param frequencyType 频控类型
     */
    public synchronized void increaseCreativeUsedFrequency(int creativeId, int frequencyType) {
        // The counter is raised inside the UPDATE statement itself, so the read and the write are
        // one step. A row changes only when both id and freq_type match: creative 7 stored with
        // freq_type 2 is left untouched by a call with (7, 1), and no error is reported.
        if (mDB != null) {
            StringBuilder sb = new StringBuilder("UPDATE ");
            sb.append("creative");
            sb.append(" SET ");
            sb.append("used_freq_count");
            sb.append(" = ");
            sb.append("used_freq_count");
            sb.append(" + 1");
            sb.append(" WHERE ");
            sb.append("id");
            sb.append(" = ? AND ");
            sb.append("freq_type");
            sb.append(" = ?");
            // Both values are bound as parameters in the order of the two placeholders, id first
            // and frequency type second, rather than spliced into the SQL text.
            String[] reqData = new String[]{String.valueOf(creativeId), String.valueOf(frequencyType)};
            mDB.execSQL(sb.toString(), reqData);
        }
    }

    /**
     * 重置素材频控值
     */
    public synchronized void resetCreativeUsedFrequency() {
        if (mDB != null) {
            ContentValues values = new ContentValues();
            values.put("used_freq_count", 0);
            // A null where clause updates every creative row, so all counters go back to zero in
            // one statement regardless of frequency type.
            mDB.update("creative", values, null, null);
        }
    }

    /**
     * 更新素材上次展示时间
     *
     * @param creativeId 素材id
     */
    public synchronized void updateCreativeLastShowTimeById(int creativeId) {
        if (mDB != null) {
            ContentValues values = new ContentValues();
            // Wall-clock milliseconds, the same unit that the valid_end_time comparisons elsewhere
            // in this class measure against System.currentTimeMillis().
            values.put("last_show_time", System.currentTimeMillis());
            String whereClause = "id = ?";
            String[] whereArgs = new String[]{String.valueOf(creativeId)};
            mDB.update("creative", values, whereClause, whereArgs);
        }
    }

    /**
     * 保存或更新素材
     *
     * @param creativeInfoList 素材列表
     */
    public synchronized List<CreativeStatusData> saveOrUpdateCreativeList(List<CreativeInfo> creativeInfoList) {
        // Stays null when the input is null or empty or mDB is null, which lets a caller tell
        // "nothing attempted" apart from the empty list that is returned after a failed,
        // rolled-back batch.
        List<CreativeStatusData> statusList = null;
        if (creativeInfoList != null && creativeInfoList.size() > 0) {
            if (mDB != null) {
                // Every creative and all of its image inserts and deletes run inside this single
                // transaction, so either the whole batch is committed or none of it is.
                mDB.beginTransaction();
                try {
                    statusList = new ArrayList<>();
                    for (CreativeInfo creativeInfo : creativeInfoList) {
                        CreativeIndex index = creativeInfo.getCreativeIndex();
                        int creativeType = creativeInfo.getCreativeType();
                        ContentValues values = new ContentValues();
                        // A creative without a CreativeIndex has no id to key on, so it is skipped
                        // and gets no entry in the status list; the returned list can therefore be
                        // shorter than the input, e.g. three creatives with one missing index give
                        // two statuses.
                        if (null != index) {
                            values.put("id", index.getCreativeID());
                            values.put("version", index.getCreativeVersion());
                        } else {
                            //无效素材不保存
                            CS.log.w("TMS_SERVER", "invalid creative, not to save");
                            continue;
                        }
                        values.put("type", creativeType);
                        values.put("title", creativeInfo.getTitle());
                        values.put("anon_title", creativeInfo.getAnonymousTitle());
                        values.put("sub_title", creativeInfo.getSubTitle());
                        values.put("desc", creativeInfo.getDescription());
                        values.put("sub_desc", creativeInfo.getSubDescription());
                        values.put("rating", creativeInfo.getRating());
                        values.put("likes", creativeInfo.getLikes());
                        values.put("conversion", creativeInfo.getConversion());
                        values.put("price", creativeInfo.getPrice());
                        values.put("sale_price", creativeInfo.getSalePrice());
                        values.put("phone", creativeInfo.getPhone());
                        values.put("brand", creativeInfo.getBrand());
                        values.put("sponsored", creativeInfo.getSponsored());
                        values.put("address", creativeInfo.getAddress());
                        values.put("show_url", creativeInfo.getShowUrl());
                        values.put("imp_tracker", creativeInfo.getImpressionTracker());
                        values.put("click_tracker", creativeInfo.getClickTracker());
                        values.put("network", creativeInfo.getNetwork());
                        values.put("call_to_act", creativeInfo.getCallToAction());
                        values.put("extention", creativeInfo.getExtention());
                        values.put("whitelist", creativeInfo.getWhitelist());
                        values.put("blacklist", creativeInfo.getBlacklist());
                        values.put("gray_start_time", creativeInfo.getGrayStartTime());
                        values.put("gray_end_time", creativeInfo.getGrayEndTime());
                        values.put("valid_start_time", creativeInfo.getValidStartTime());
                        values.put("valid_end_time", creativeInfo.getValidEndTime());
                        values.put("freq_type", creativeInfo.getFrequencyType());
                        values.put("freq_limit_count", creativeInfo.getFrequencyLimitCount());
                        // used_freq_count and last_show_time are taken from the incoming object,
                        // so updating an existing creative replaces the values that
                        // increaseCreativeUsedFrequency and updateCreativeLastShowTimeById stored
                        // with whatever the incoming object carries.
                        values.put("used_freq_count", creativeInfo.getFrequencyUsedTime());
                        values.put("weight", creativeInfo.getWeight());
                        values.put("app_id", creativeInfo.getAppId());
                        values.put("download_silent", creativeInfo.getIsDownloadSilent());
                        values.put("install_silent", creativeInfo.getIsInstallSilent());
                        values.put("deep_link", creativeInfo.getDeepLink());
                        values.put("click_through_url", creativeInfo.getClickThroughUrl());
                        values.put("open_browser", creativeInfo.getOpenBrowser());
                        values.put("last_show_time", creativeInfo.getLastShowTime());
                        //保存素材
                        int saveResult = saveOrUpdate("creative", "id", String.valueOf(index.getCreativeID()), values);
                        // One status per saved creative, in input order; these entries are
                        // discarded again in the catch block if any later step throws.
                        statusList.add(new CreativeStatusData(index.getCreativeID(), index.getCreativeVersion(), saveResult));

                        // Gathers every image of the creative into one list and sets the type on
                        // each ImgInfo object it is handed, so the caller's objects are changed as
                        // a side effect.
                        List<ImgInfo> imgInfoList = new ArrayList<>();
                        ImgInfo imgInfo;
                        imgInfo = creativeInfo.getIcon();
                        if (null != imgInfo) {
                            imgInfo.setType(Constants.IMG_TYPE_ICON);
                            imgInfoList.add(imgInfo);
                        }
                        imgInfo = creativeInfo.getAnonymousIcon();
                        if (null != imgInfo) {
                            imgInfo.setType(Constants.IMG_TYPE_ANONYMOUS_ICON);
                            imgInfoList.add(imgInfo);
                        }
                        imgInfo = creativeInfo.getLogo();
                        if (null != imgInfo) {
                            imgInfo.setType(Constants.IMG_TYPE_LOGO);
                            imgInfoList.add(imgInfo);
                        }
                        // Images and screenshots are lists of any length; a null list adds
                        // nothing, and each entry is tagged with its type before being added.
                        if (null != creativeInfo.getImages()) {
                            for (ImgInfo image : creativeInfo.getImages()) {
                                image.setType(Constants.IMG_TYPE_IMAGE);
                                imgInfoList.add(image);
                            }
                        }
                        if (null != creativeInfo.getScreenShot()) {
                            for (ImgInfo image : creativeInfo.getScreenShot()) {
                                image.setType(Constants.IMG_TYPE_SCREENSHOT);
                                imgInfoList.add(image);
                            }
                        }
                        // URLs already stored for this creative; used below both to skip images
                        // that are already present and, with whatever is left over, to find rows
                        // to delete.
                        List<String> oldImgUrlList = new ArrayList<>();
                        Cursor imgResult = mDB.query("img_info", new String[]{"url"},
                                "cid = ?", new String[]{String.valueOf(index.getCreativeID())}, null, null, null);
                        if (imgResult != null) {
                            //如果之前的数据和现在的数据有相同的,不进行操作
                            if (imgResult.getCount() > 0) {
                                while (imgResult.moveToNext()) {
                                    String imgUrl = imgResult.getString(0);
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        oldImgUrlList.add(imgUrl);
                                    }
                                }
                            }
                            imgResult.close();
                        }
                        //保存素材图片信息
                        for (ImgInfo image : imgInfoList) {
                            // Incoming images need both a URL and an MD5. One with an empty MD5 is
                            // not matched either, so a stored row with the same URL stays in
                            // oldImgUrlList and is deleted below.
                            if (!TextUtils.isEmpty(image.getUrl()) && !TextUtils.isEmpty(image.getMd5())) {
                                // An already stored URL is left as it is, keeping its cached_path,
                                // md5 and type. remove takes out one occurrence, so with stored
                                // [a] and incoming [a, a] the first a is skipped and the second is
                                // inserted as a new row.
                                if (oldImgUrlList.size() > 0 && oldImgUrlList.contains(image.getUrl())) {
                                    oldImgUrlList.remove(image.getUrl());
                                    continue;
                                }
                                // New rows take cached_path from the incoming object; while it is
                                // NULL the row is listed by getNotCachedImgInfoListByWeight for
                                // download.
                                ContentValues imgValues = new ContentValues();
                                imgValues.put("cid", index.getCreativeID());
                                imgValues.put("id", image.getId());
                                imgValues.put("url", image.getUrl());
                                imgValues.put("md5", image.getMd5());
                                imgValues.put("type", image.getType());
                                // Weight and network are copied from the creative, not from the
                                // image, so download order by weight follows the weight of the
                                // creative the image belongs to.
                                imgValues.put("weight", creativeInfo.getWeight());
                                imgValues.put("network", creativeInfo.getNetwork());
                                imgValues.put("cached_path", image.getCachedFilePath());
                                // A plain insert: the URL check above is the only thing that stops
                                // a second row for the same creative and URL.
                                mDB.insert("img_info", null, imgValues);
                            }
                        }
                        //数据库有,但是服务器没有了的图片删除
                        if (oldImgUrlList.size() > 0) {
                            // The URLs left in oldImgUrlList were stored before for this creative
                            // but not sent this time, so those rows of this creative are deleted.
                            // Example: stored a, b and incoming b, c means b is kept, c is
                            // inserted and a is deleted.
                            StringBuilder sbIn = new StringBuilder("cid = ? and url");
                            // The number of placeholders equals the number of stale URLs; with two
                            // left the clause becomes cid = ? and url in (?,?).
                            sbIn.append(" in (").append(buildMultiParamsCondition(oldImgUrlList.size())).append(")");
                            // Putting the creative id at index 0 lines the arguments up with the
                            // placeholders: for creative 7 with stale URLs a and b the arguments
                            // are 7, a, b.
                            oldImgUrlList.add(0, String.valueOf(index.getCreativeID()));
                            mDB.delete("img_info", sbIn.toString(), parseListToArray(oldImgUrlList));
                        }
                    }
                    // Reached only when the loop finishes; any exception skips this line, so
                    // endTransaction in finally rolls back everything written in this call.
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    // After an exception, endTransaction rolls back the whole batch, so no
                    // status is returned.
                    statusList.clear();
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
        return statusList;
    }

    /**
     * 获取数据库中图片均已缓存的素材集合
     *
     * @param creativeType 素材类型,0为全部类型
     * @return 按权重降序排列的素材数据集合
     */
    public List<CreativeInfo> getAllCachedCreativeInfo(int creativeType) {
        // Stays null when no creative row matches; after the image pass below the list can be
        // empty but not null, if every creative was dropped.
        List<CreativeInfo> list = null;
        if (mDB != null) {
            Cursor allResult;
            String orderBy = "weight desc";
            // Type 0 means all types. Both branches sort by weight descending, and the second pass
            // keeps that order because it only removes entries.
            if (0 == creativeType) {
                allResult = mDB.query("creative", DBData.Creative.ALL_COLUMNS, null, null, null, null, orderBy);
            } else {
                String whereClause = "type = ?";
                String[] whereArgs = new String[]{String.valueOf(creativeType)};
                allResult = mDB.query("creative", DBData.Creative.ALL_COLUMNS, whereClause, whereArgs, null, null, orderBy);
            }
            CS.log.d("TMS_SERVER", "getAllCachedCreativeInfo count:" + allResult.getCount());
            //查询所有素材信息
            if (null != allResult) {
                if (allResult.getCount() > 0) {
                    list = new ArrayList<>();
                    while (allResult.moveToNext()) {
                        CreativeInfo creativeInfo = new CreativeInfo();
                        //creativeIndex
                        CreativeIndex creativeIndex = new CreativeIndex();
                        creativeIndex.setCreativeID(allResult.getInt(allResult.getColumnIndex("id")));
                        creativeIndex.setCreativeVersion(allResult.getLong(allResult.getColumnIndex("version")));
                        creativeInfo.setCreativeIndex(creativeIndex);
                        //creativeType
                        int dbType = allResult.getInt(allResult.getColumnIndex("type"));
                        creativeInfo.setCreativeType(dbType);
                        creativeInfo.setTitle(allResult.getString(allResult.getColumnIndex("title")));
                        creativeInfo.setAnonymousTitle(allResult.getString(allResult.getColumnIndex("anon_title")));
                        creativeInfo.setSubTitle(allResult.getString(allResult.getColumnIndex("sub_title")));
                        creativeInfo.setDescription(allResult.getString(allResult.getColumnIndex("desc")));
                        creativeInfo.setSubDescription(allResult.getString(allResult.getColumnIndex("sub_desc")));
                        creativeInfo.setRating(allResult.getString(allResult.getColumnIndex("rating")));
                        creativeInfo.setLikes(allResult.getInt(allResult.getColumnIndex("likes")));
                        creativeInfo.setConversion(allResult.getInt(allResult.getColumnIndex("conversion")));
                        creativeInfo.setPrice(allResult.getString(allResult.getColumnIndex("price")));
                        creativeInfo.setSalePrice(allResult.getString(allResult.getColumnIndex("sale_price")));
                        creativeInfo.setPhone(allResult.getString(allResult.getColumnIndex("phone")));
                        creativeInfo.setBrand(allResult.getString(allResult.getColumnIndex("brand")));
                        creativeInfo.setSponsored(allResult.getString(allResult.getColumnIndex("sponsored")));
                        creativeInfo.setAddress(allResult.getString(allResult.getColumnIndex("address")));
                        creativeInfo.setShowUrl(allResult.getString(allResult.getColumnIndex("show_url")));
                        creativeInfo.setImpressionTracker(allResult.getString(allResult.getColumnIndex("imp_tracker")));
                        creativeInfo.setClickTracker(allResult.getString(allResult.getColumnIndex("click_tracker")));
                        creativeInfo.setNetwork(allResult.getString(allResult.getColumnIndex("network")));
                        creativeInfo.setCallToAction(allResult.getString(allResult.getColumnIndex("call_to_act")));
                        creativeInfo.setExtention(allResult.getString(allResult.getColumnIndex("extention")));
                        creativeInfo.setWhitelist(allResult.getString(allResult.getColumnIndex("whitelist")));
                        creativeInfo.setBlacklist(allResult.getString(allResult.getColumnIndex("blacklist")));
                        creativeInfo.setGrayStartTime(allResult.getString(allResult.getColumnIndex("gray_start_time")));
                        creativeInfo.setGrayEndTime(allResult.getString(allResult.getColumnIndex("gray_end_time")));
                        creativeInfo.setValidStartTime(allResult.getLong(allResult.getColumnIndex("valid_start_time")));
                        creativeInfo.setValidEndTime(allResult.getLong(allResult.getColumnIndex("valid_end_time")));
                        creativeInfo.setFrequencyType(allResult.getInt(allResult.getColumnIndex("freq_type")));
                        creativeInfo.setFrequencyLimitCount(allResult.getInt(allResult.getColumnIndex("freq_limit_count")));
                        creativeInfo.setFrequencyUsedTime(allResult.getInt(allResult.getColumnIndex("used_freq_count")));
                        creativeInfo.setWeight(allResult.getInt(allResult.getColumnIndex("weight")));
                        creativeInfo.setLastShowTime(allResult.getLong(allResult.getColumnIndex("last_show_time")));
                        // Install-type creatives also get app_id and the two silent flags, and
                        // show-type creatives get the link fields; any other type leaves all of
                        // these unset even though saveOrUpdateCreativeList stores them for every
                        // creative.
                        if (dbType == Constants.CREATIVE_TYPE_INSTALL) {
                            creativeInfo.setAppId(allResult.getInt(allResult.getColumnIndex("app_id")));
                            creativeInfo.setIsDownloadSilent(allResult.getInt(allResult.getColumnIndex("download_silent")));
                            creativeInfo.setIsInstallSilent(allResult.getInt(allResult.getColumnIndex("install_silent")));
                            // Package name and version code come from the first app_detail row
                            // with the same app_id; with no such row they stay unset, and an
                            // app_id of 0 or less skips the lookup.
                            if (creativeInfo.getAppId() > 0) {
                                Cursor appDetailCursor = mDB.query("app_detail", new String[]{
                                                "app_id", "pkg_name", "version_code"},
                                        "app_id = ?", new String[]{String.valueOf(creativeInfo.getAppId())}, null, null, null);
                                if (appDetailCursor != null) {
                                    if (appDetailCursor.getCount() > 0) {
                                        while (appDetailCursor.moveToNext()) {
                                            creativeInfo.setPkgName(appDetailCursor.getString(appDetailCursor.getColumnIndex("pkg_name")));
                                            creativeInfo.setVersionCode(appDetailCursor.getInt(appDetailCursor.getColumnIndex("version_code")));
                                            break;
                                        }
                                    }
                                    appDetailCursor.close();
                                }
                            }
                        } else if (dbType == Constants.CREATIVE_TYPE_SHOW) {
                            creativeInfo.setDeepLink(allResult.getString(allResult.getColumnIndex("deep_link")));
                            creativeInfo.setClickThroughUrl(allResult.getString(allResult.getColumnIndex("click_through_url")));
                            creativeInfo.setOpenBrowser(allResult.getString(allResult.getColumnIndex("open_browser")));
                        }
                        list.add(creativeInfo);
                    }
                }
                allResult.close();
            }
            //查询素材的图片信息
            if (list != null) {
                // An explicit Iterator is used so entries can be removed during the loop; removing
                // from the list inside a for-each loop would throw
                // ConcurrentModificationException.
                for (Iterator<CreativeInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                    CreativeInfo newCreativeInfo = iterator.next();
                    CreativeIndex creativeInfoCreativeIndex = newCreativeInfo.getCreativeIndex();
                    // Every entry built above has its index set; an entry without one is removed
                    // in the else branch.
                    if (null != creativeInfoCreativeIndex) {
                        // Starts true, so a creative with no img_info rows at all counts as cached
                        // and is kept.
                        boolean isImgCached = true;
                        Cursor imgCursor = mDB.query("img_info", DBData.ImgInfo.ALL_COLUMNS,
                                "cid = ?", new String[]{String.valueOf(newCreativeInfo.getCreativeIndex().getCreativeID())}, null, null, null);
                        if (imgCursor != null) {
                            if (imgCursor.getCount() > 0) {
                                while (imgCursor.moveToNext()) {
                                    ImgInfo imgInfo = new ImgInfo();
                                    imgInfo.setId(imgCursor.getInt(imgCursor.getColumnIndex("id")));
                                    imgInfo.setUrl(imgCursor.getString(imgCursor.getColumnIndex("url")));
                                    imgInfo.setMd5(imgCursor.getString(imgCursor.getColumnIndex("md5")));
                                    imgInfo.setType(imgCursor.getString(imgCursor.getColumnIndex("type")));
                                    imgInfo.setWeight(imgCursor.getInt(imgCursor.getColumnIndex("weight")));
                                    imgInfo.setNetwork(imgCursor.getString(imgCursor.getColumnIndex("network")));
                                    imgInfo.setCachedFilePath(imgCursor.getString(imgCursor.getColumnIndex("cached_path")));
                                    // A single image with an empty cached_path marks the whole
                                    // creative as not ready; the loop stops, and images already
                                    // attached go away with the removed object.
                                    if (TextUtils.isEmpty(imgInfo.getCachedFilePath())) {
                                        //图片未缓存
                                        isImgCached = false;
                                        break;
                                    } else {
                                        // Switches on the type string that
                                        // saveOrUpdateCreativeList stored. Icon, logo and
                                        // anonymous icon each hold one image, so a later row
                                        // replaces an earlier one; images and screenshots
                                        // accumulate in row order; unknown types are ignored.
                                        switch (imgInfo.getType()) {
                                            case Constants.IMG_TYPE_ICON:
                                                newCreativeInfo.setIcon(imgInfo);
                                                break;
                                            case Constants.IMG_TYPE_IMAGE:
                                                if (newCreativeInfo.getImages() == null) {
                                                    List<ImgInfo> listImg = new ArrayList<>();
                                                    listImg.add(imgInfo);
                                                    newCreativeInfo.setImages(listImg);
                                                } else {
                                                    newCreativeInfo.getImages().add(imgInfo);
                                                }
                                                break;
                                            case Constants.IMG_TYPE_LOGO:
                                                newCreativeInfo.setLogo(imgInfo);
                                                break;
                                            case Constants.IMG_TYPE_ANONYMOUS_ICON:
                                                newCreativeInfo.setAnonymousIcon(imgInfo);
                                                break;
                                            case Constants.IMG_TYPE_SCREENSHOT:
                                                if (newCreativeInfo.getScreenShot() == null) {
                                                    List<ImgInfo> screenshotList = new ArrayList<>();
                                                    screenshotList.add(imgInfo);
                                                    newCreativeInfo.setScreenShot(screenshotList);
                                                } else {
                                                    newCreativeInfo.getScreenShot().add(imgInfo);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            imgCursor.close();
                        }
                        // Removing here means callers never see a creative until every one of its
                        // image rows has a cached path; updateImageCachedFilePath is what later
                        // lets it through.
                        if (!isImgCached) {
                            CS.log.v("TMS_SERVER", newCreativeInfo.getCreativeIndex().getCreativeID() + " --- IMG NOT CACHED ---!!! 离有效期还有(负数代表手机时间超出有效期)：" + (newCreativeInfo.getValidEndTime() - System.currentTimeMillis()));
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 由素材ID从数据库取出素材信息
     *
     * @param creativeId  素材ID
     * @return 素材信息
     */
    public CreativeInfo getCreativeInfoById(int creativeId) {
        // Null when no row has this id; otherwise the object is built from the first row only,
        // because of the break after it.
        CreativeInfo newCreativeInfo = null;
        if (mDB != null) {
            //查询素材信息
            Cursor creativeCursor = mDB.query("creative", DBData.Creative.ALL_COLUMNS,
                    "id = ?", new String[]{String.valueOf(creativeId)}, null, null, null);
            if (null != creativeCursor) {
                if (creativeCursor.getCount() > 0) {
                    while (creativeCursor.moveToNext()) {
                        newCreativeInfo = new CreativeInfo();
                        //creativeIndex
                        CreativeIndex creativeIndex = new CreativeIndex();
                        creativeIndex.setCreativeID(creativeCursor.getInt(creativeCursor.getColumnIndex("id")));
                        creativeIndex.setCreativeVersion(creativeCursor.getLong(creativeCursor.getColumnIndex("version")));
                        newCreativeInfo.setCreativeIndex(creativeIndex);
                        //creativeType
                        int dbType = creativeCursor.getInt(creativeCursor.getColumnIndex("type"));
                        newCreativeInfo.setCreativeType(dbType);
                        newCreativeInfo.setTitle(creativeCursor.getString(creativeCursor.getColumnIndex("title")));
                        newCreativeInfo.setAnonymousTitle(creativeCursor.getString(creativeCursor.getColumnIndex("anon_title")));
                        newCreativeInfo.setSubTitle(creativeCursor.getString(creativeCursor.getColumnIndex("sub_title")));
                        newCreativeInfo.setDescription(creativeCursor.getString(creativeCursor.getColumnIndex("desc")));
                        newCreativeInfo.setSubDescription(creativeCursor.getString(creativeCursor.getColumnIndex("sub_desc")));
                        newCreativeInfo.setRating(creativeCursor.getString(creativeCursor.getColumnIndex("rating")));
                        newCreativeInfo.setLikes(creativeCursor.getInt(creativeCursor.getColumnIndex("likes")));
                        newCreativeInfo.setConversion(creativeCursor.getInt(creativeCursor.getColumnIndex("conversion")));
                        newCreativeInfo.setPrice(creativeCursor.getString(creativeCursor.getColumnIndex("price")));
                        newCreativeInfo.setSalePrice(creativeCursor.getString(creativeCursor.getColumnIndex("sale_price")));
                        newCreativeInfo.setPhone(creativeCursor.getString(creativeCursor.getColumnIndex("phone")));
                        newCreativeInfo.setBrand(creativeCursor.getString(creativeCursor.getColumnIndex("brand")));
                        newCreativeInfo.setSponsored(creativeCursor.getString(creativeCursor.getColumnIndex("sponsored")));
                        newCreativeInfo.setAddress(creativeCursor.getString(creativeCursor.getColumnIndex("address")));
                        newCreativeInfo.setShowUrl(creativeCursor.getString(creativeCursor.getColumnIndex("show_url")));
                        newCreativeInfo.setImpressionTracker(creativeCursor.getString(creativeCursor.getColumnIndex("imp_tracker")));
                        newCreativeInfo.setClickTracker(creativeCursor.getString(creativeCursor.getColumnIndex("click_tracker")));
                        newCreativeInfo.setNetwork(creativeCursor.getString(creativeCursor.getColumnIndex("network")));
                        newCreativeInfo.setCallToAction(creativeCursor.getString(creativeCursor.getColumnIndex("call_to_act")));
                        newCreativeInfo.setExtention(creativeCursor.getString(creativeCursor.getColumnIndex("extention")));
                        newCreativeInfo.setWhitelist(creativeCursor.getString(creativeCursor.getColumnIndex("whitelist")));
                        newCreativeInfo.setBlacklist(creativeCursor.getString(creativeCursor.getColumnIndex("blacklist")));
                        newCreativeInfo.setGrayStartTime(creativeCursor.getString(creativeCursor.getColumnIndex("gray_start_time")));
                        newCreativeInfo.setGrayEndTime(creativeCursor.getString(creativeCursor.getColumnIndex("gray_end_time")));
                        newCreativeInfo.setValidStartTime(creativeCursor.getLong(creativeCursor.getColumnIndex("valid_start_time")));
                        newCreativeInfo.setValidEndTime(creativeCursor.getLong(creativeCursor.getColumnIndex("valid_end_time")));
                        newCreativeInfo.setFrequencyType(creativeCursor.getInt(creativeCursor.getColumnIndex("freq_type")));
                        newCreativeInfo.setFrequencyLimitCount(creativeCursor.getInt(creativeCursor.getColumnIndex("freq_limit_count")));
                        newCreativeInfo.setWeight(creativeCursor.getInt(creativeCursor.getColumnIndex("weight")));
                        newCreativeInfo.setFrequencyUsedTime(creativeCursor.getInt(creativeCursor.getColumnIndex("used_freq_count")));
                        newCreativeInfo.setLastShowTime(creativeCursor.getLong(creativeCursor.getColumnIndex("last_show_time")));
                        // Unlike getAllCachedCreativeInfo, no app_detail lookup is made here, so
                        // package name and version code stay unset on the returned object.
                        if (dbType == Constants.CREATIVE_TYPE_INSTALL) {
                            newCreativeInfo.setAppId(creativeCursor.getInt(creativeCursor.getColumnIndex("app_id")));
                            newCreativeInfo.setIsDownloadSilent(creativeCursor.getInt(creativeCursor.getColumnIndex("download_silent")));
                            newCreativeInfo.setIsInstallSilent(creativeCursor.getInt(creativeCursor.getColumnIndex("install_silent")));
                        } else if (dbType == Constants.CREATIVE_TYPE_SHOW) {
                            newCreativeInfo.setDeepLink(creativeCursor.getString(creativeCursor.getColumnIndex("deep_link")));
                            newCreativeInfo.setClickThroughUrl(creativeCursor.getString(creativeCursor.getColumnIndex("click_through_url")));
                            newCreativeInfo.setOpenBrowser(creativeCursor.getString(creativeCursor.getColumnIndex("open_browser")));
                        }
                        break;
                    }
                }
                creativeCursor.close();
            }
            //查询图片信息
            if (newCreativeInfo != null) {
                // Images are attached whether or not they are cached, so the result may carry
                // images with an empty cached_path; this is the difference from
                // getAllCachedCreativeInfo.
                Cursor imgCursor = mDB.query("img_info", DBData.ImgInfo.ALL_COLUMNS,
                        "cid = ?", new String[]{String.valueOf(newCreativeInfo.getCreativeIndex().getCreativeID())}, null, null, null);
                if (imgCursor != null) {
                    if (imgCursor.getCount() > 0) {
                        while (imgCursor.moveToNext()) {
                            ImgInfo imgInfo = new ImgInfo();
                            imgInfo.setId(imgCursor.getInt(imgCursor.getColumnIndex("id")));
                            imgInfo.setUrl(imgCursor.getString(imgCursor.getColumnIndex("url")));
                            imgInfo.setMd5(imgCursor.getString(imgCursor.getColumnIndex("md5")));
                            imgInfo.setWeight(imgCursor.getInt(imgCursor.getColumnIndex("weight")));
                            imgInfo.setType(imgCursor.getString(imgCursor.getColumnIndex("type")));
                            imgInfo.setNetwork(imgCursor.getString(imgCursor.getColumnIndex("network")));
                            imgInfo.setCachedFilePath(imgCursor.getString(imgCursor.getColumnIndex("cached_path")));
                            // Same type routing as in getAllCachedCreativeInfo: single images are
                            // replaced by later rows, lists grow in row order, unknown types are
                            // dropped.
                            switch (imgInfo.getType()) {
                                case Constants.IMG_TYPE_ICON:
                                    newCreativeInfo.setIcon(imgInfo);
                                    break;
                                case Constants.IMG_TYPE_IMAGE:
                                    if (newCreativeInfo.getImages() == null) {
                                        List<ImgInfo> listImg = new ArrayList<>();
                                        listImg.add(imgInfo);
                                        newCreativeInfo.setImages(listImg);
                                    } else {
                                        newCreativeInfo.getImages().add(imgInfo);
                                    }
                                    break;
                                case Constants.IMG_TYPE_LOGO:
                                    newCreativeInfo.setLogo(imgInfo);
                                    break;
                                case Constants.IMG_TYPE_ANONYMOUS_ICON:
                                    newCreativeInfo.setAnonymousIcon(imgInfo);
                                    break;
                                case Constants.IMG_TYPE_SCREENSHOT:
                                    if (newCreativeInfo.getScreenShot() == null) {
                                        List<ImgInfo> screenshotList = new ArrayList<>();
                                        screenshotList.add(imgInfo);
                                        newCreativeInfo.setScreenShot(screenshotList);
                                    } else {
                                        newCreativeInfo.getScreenShot().add(imgInfo);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    imgCursor.close();
                }
            }
        }
        return newCreativeInfo;
    }

    /**
     * 保存或更新SDK应用配置列表
     *
     * @param list 服务器下发的SDK接入APP的配置集合
     */
    public synchronized void saveOrUpdateSdkAppConfigList(List<SdkAppConfig> list) {
        // Nothing happens for a null or empty list. Each config is upserted keyed by package name
        // only, so two configs with the same package and different signatures end up as one row
        // holding the later one.
        if (list != null && list.size() > 0) {
            if (mDB != null) {
                mDB.beginTransaction();
                try {
                    for (SdkAppConfig sdkAppConfig : list) {
                        ContentValues values = new ContentValues();
                        values.put("pkg_name", sdkAppConfig.getSdkAppID().getPkgName());
                        values.put("sign_sha1", sdkAppConfig.getSdkAppID().getSignSha1());
                        values.put("code_version", sdkAppConfig.getSdkAppID().getCodeVersion());
                        values.put("type", sdkAppConfig.getType());
                        values.put("permission_list", sdkAppConfig.getPermissionList());
                        values.put("pid_list", sdkAppConfig.getPidList());
                        values.put("awake_start_time", sdkAppConfig.getAwakeStartDateRange());
                        values.put("awake_end_time", sdkAppConfig.getaWakeEndDateRange());
                        values.put("awake_interval", sdkAppConfig.getAwakeInterval());
                        // This method writes awake_last_time from the incoming config;
                        // updateAllSdkAppConfig leaves that column out.
                        values.put("awake_last_time", sdkAppConfig.getAwakeLastTime());
                        values.put("fast_download", sdkAppConfig.getFastDownload());
                        values.put("traffic_remind", sdkAppConfig.getTrafficRemind());
                        saveOrUpdate("sdk_app_config", "pkg_name", sdkAppConfig.getSdkAppID().getPkgName(), values);
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    // The exception is caught and not rethrown: endTransaction then rolls back the
                    // whole batch, and the caller is not told.
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * status为0的配置删除,其余的保存或更新
     *
     * @param list 服务器下发的SDK接入APP的配置集合
     */
    public synchronized void updateAllSdkAppConfig(List<SdkAppConfig> list) {
        // Entries with status 0 are deleted by package name and signature together; all others are
        // upserted by package name alone, all within one transaction.
        if (list != null && list.size() > 0) {
            if (mDB != null) {
                mDB.beginTransaction();
                try {
                    for (SdkAppConfig sdkAppConfig : list) {
                        if (0 == sdkAppConfig.getStatus()) {
                            String whereClause = "pkg_name =? AND sign_sha1 =? ";
                            String[] whereArgs = new String[]{sdkAppConfig.getSdkAppID().getPkgName(), sdkAppConfig.getSdkAppID().getSignSha1()};
                            // continue skips the upsert, so an entry that was just deleted is not
                            // written back.
                            mDB.delete("sdk_app_config", whereClause, whereArgs);
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("pkg_name", sdkAppConfig.getSdkAppID().getPkgName());
                        values.put("sign_sha1", sdkAppConfig.getSdkAppID().getSignSha1());
                        values.put("code_version", sdkAppConfig.getSdkAppID().getCodeVersion());
                        values.put("type", sdkAppConfig.getType());
                        values.put("permission_list", sdkAppConfig.getPermissionList());
                        values.put("pid_list", sdkAppConfig.getPidList());
                        values.put("awake_start_time", sdkAppConfig.getAwakeStartDateRange());
                        values.put("awake_end_time", sdkAppConfig.getaWakeEndDateRange());
                        values.put("awake_interval", sdkAppConfig.getAwakeInterval());
                        // awake_last_time is not among these values, so an update keeps the stored
                        // value and an insert leaves that column to the table default.
                        values.put("fast_download", sdkAppConfig.getFastDownload());
                        values.put("traffic_remind", sdkAppConfig.getTrafficRemind());
                        saveOrUpdate("sdk_app_config", "pkg_name", sdkAppConfig.getSdkAppID().getPkgName(), values);
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * 查询所有SDK应用配置信息
     *
     * @return 所有SDK接入APP的应用配置信息
     */
    public List<SdkAppConfig> getAllSdkAppConfig() {
        // select * with no ORDER BY, so rows come back in the order SQLite returns them; null when
        // the table is empty.
        List<SdkAppConfig> list = null;
        if (mDB != null) {
            String sql = "select * from sdk_app_config";
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        SdkAppConfig sdkAppConfig = new SdkAppConfig();
                        SdkAppID sdkAppID = new SdkAppID();
                        sdkAppID.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                        sdkAppID.setSignSha1(cursor.getString(cursor.getColumnIndex("sign_sha1")));
                        sdkAppID.setCodeVersion(cursor.getInt(cursor.getColumnIndex("code_version")));
                        sdkAppConfig.setSdkAppID(sdkAppID);
                        sdkAppConfig.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        sdkAppConfig.setPermissionList(cursor.getString(cursor.getColumnIndex("permission_list")));
                        sdkAppConfig.setPidList(cursor.getString(cursor.getColumnIndex("pid_list")));
                        sdkAppConfig.setAwakeStartDateRange(cursor.getLong(cursor.getColumnIndex("awake_start_time")));
                        sdkAppConfig.setaWakeEndDateRange(cursor.getLong(cursor.getColumnIndex("awake_end_time")));
                        sdkAppConfig.setAwakeLastTime(cursor.getLong(cursor.getColumnIndex("awake_last_time")));
                        sdkAppConfig.setAwakeInterval(cursor.getInt(cursor.getColumnIndex("awake_interval")));
                        sdkAppConfig.setFastDownload(cursor.getInt(cursor.getColumnIndex("fast_download")));
                        sdkAppConfig.setTrafficRemind(cursor.getInt(cursor.getColumnIndex("traffic_remind")));
                        list.add(sdkAppConfig);
                    }
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据包名及签名查询SDK应用配置信息
     *
     * @param pkgName 包名
     * @param sign    签名sha1
     * @return 对应包名的应用信息
     */
    public SdkAppConfig getSdkAppConfigByPkgName(String pkgName, String sign) {
        // Package and signature must both match; if several rows match, only the first is read.
        SdkAppConfig sdkAppConfig = null;
        if (mDB != null) {
            String sql = "select * from sdk_app_config where (pkg_name = ? AND sign_sha1 = ? )";
            String[] reqData = new String[]{pkgName, sign};
            Cursor cursor = mDB.rawQuery(sql, reqData);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        sdkAppConfig = new SdkAppConfig();
                        SdkAppID sdkAppID = new SdkAppID();
                        sdkAppID.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                        sdkAppID.setSignSha1(cursor.getString(cursor.getColumnIndex("sign_sha1")));
                        sdkAppID.setCodeVersion(cursor.getInt(cursor.getColumnIndex("code_version")));
                        sdkAppConfig.setSdkAppID(sdkAppID);
                        sdkAppConfig.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        sdkAppConfig.setPermissionList(cursor.getString(cursor.getColumnIndex("permission_list")));
                        sdkAppConfig.setPidList(cursor.getString(cursor.getColumnIndex("pid_list")));
                        sdkAppConfig.setAwakeStartDateRange(cursor.getLong(cursor.getColumnIndex("awake_start_time")));
                        sdkAppConfig.setaWakeEndDateRange(cursor.getLong(cursor.getColumnIndex("awake_end_time")));
                        sdkAppConfig.setAwakeLastTime(cursor.getLong(cursor.getColumnIndex("awake_last_time")));
                        sdkAppConfig.setAwakeInterval(cursor.getInt(cursor.getColumnIndex("awake_interval")));
                        sdkAppConfig.setFastDownload(cursor.getInt(cursor.getColumnIndex("fast_download")));
                        sdkAppConfig.setTrafficRemind(cursor.getInt(cursor.getColumnIndex("traffic_remind")));
                    }
                }
                cursor.close();
            }
        }
        return sdkAppConfig;
    }

    /*
      更新图片的本地缓存路径
     */
    public synchronized void updateImageCachedFilePath(String url, String path) {
        // Sets cached_path on every img_info row with this URL, so creatives that share an image
        // become ready together. There is no catch here: an exception rolls back in finally and
        // then reaches the caller.
        if (mDB != null) {
            mDB.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("cached_path", path);
                String whereClause = "url = ?";
                String[] whereArgs = new String[]{url};
                mDB.update("img_info", values, whereClause, whereArgs);
                CS.log.d("TMS_SERVER", "更新成功， url:" + url);
                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
            }
        }
    }

    /**
     * 保存或更新应用详情
     *
     * @param appDetailList 应用详情集合
     * @param validEndTime  有效期结束时间
     */
    public synchronized void saveOrUpdateAppDetailList(List<AppDetailInfo> appDetailList, long validEndTime) {
        // Entries failing any check are skipped without notice: a null entry, app_id 0 or less, an
        // empty package name, download URL, MD5 or title, a missing icon, or an empty screenshot
        // or image list.
        if (appDetailList != null && appDetailList.size() > 0) {
            if (mDB != null) {
                mDB.beginTransaction();
                try {
                    for (AppDetailInfo appDetailInfo : appDetailList) {
                        if (appDetailInfo != null && appDetailInfo.getAppId() > 0
                                && !TextUtils.isEmpty(appDetailInfo.getPkgName()) && !TextUtils.isEmpty(appDetailInfo.getDownloadUrl())
                                && !TextUtils.isEmpty(appDetailInfo.getMd5()) && !TextUtils.isEmpty(appDetailInfo.getTitle())
                                && appDetailInfo.getIcon() != null && appDetailInfo.getApkScreenshotImgList() != null && appDetailInfo.getApkScreenshotImgList().size() != 0
                                && appDetailInfo.getImages() != null && appDetailInfo.getImages().size() != 0) {
                            ContentValues values = new ContentValues();
                            values.put("app_id", appDetailInfo.getAppId());
                            values.put("title", appDetailInfo.getTitle());
                            values.put("desc_version", appDetailInfo.getDescVersion());
                            values.put("sub_desc", appDetailInfo.getSubDescription());
                            values.put("desc", appDetailInfo.getDescription());
                            // Icon, screenshots and images are stored as JSON text; the get
                            // methods below parse them back with JSONArray and Tson.fromJson.
                            values.put("icon", Tson.toJson(appDetailInfo.getIcon()));
                            values.put("screenshots", Tson.toJson(appDetailInfo.getApkScreenshotImgList()));
                            values.put("images", Tson.toJson(appDetailInfo.getImages()));
                            values.put("category", appDetailInfo.getCategory());
                            values.put("website", appDetailInfo.getWebsite());
                            values.put("email", appDetailInfo.getEmail());
                            values.put("phone", appDetailInfo.getPhone());
                            values.put("policy", appDetailInfo.getPolicy());
                            values.put("whats_new", appDetailInfo.getWhatNew());
                            values.put("download_url", appDetailInfo.getDownloadUrl());
                            values.put("pkg_name", appDetailInfo.getPkgName());
                            values.put("version_name", appDetailInfo.getVersionName());
                            values.put("version_code", appDetailInfo.getVersionCode());
                            values.put("size", appDetailInfo.getSize());
                            values.put("md5", appDetailInfo.getMd5());
                            // The same validEndTime is stamped on every entry in the batch;
                            // clearInvalidAppDetail treats 0 as having no end time.
                            values.put("valid_end_time", validEndTime);
                            //保存应用详情,更新操作以app_id为唯一键
                            saveOrUpdate("app_detail", "app_id", String.valueOf(appDetailInfo.getAppId()), values);
                        }
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * 保存或更新os_lab_app_detail表中的应用详情
     *
     * @param appDetailList 应用详情集合
     * @param validEndTime  有效期结束时间
     */
    public synchronized void saveOrUpdateOsLabAppDetailList(List<AppDetailInfo> appDetailList, long validEndTime) {
        // Checks fewer fields than saveOrUpdateAppDetailList: icon, screenshots and images may be
        // missing, while app_id, package name, download URL, MD5 and title are still required.
        if (appDetailList != null && appDetailList.size() > 0) {
            if (mDB != null) {
                mDB.beginTransaction();
                try {
                    for (AppDetailInfo appDetailInfo : appDetailList) {
                        if (appDetailInfo.getAppId() > 0 && !TextUtils.isEmpty(appDetailInfo.getPkgName()) && !TextUtils.isEmpty(appDetailInfo.getDownloadUrl())
                                && !TextUtils.isEmpty(appDetailInfo.getMd5()) && !TextUtils.isEmpty(appDetailInfo.getTitle())) {
                            ContentValues values = new ContentValues();
                            values.put("app_id", appDetailInfo.getAppId());
                            values.put("title", appDetailInfo.getTitle());
                            values.put("desc_version", appDetailInfo.getDescVersion());
                            values.put("sub_desc", appDetailInfo.getSubDescription());
                            values.put("desc", appDetailInfo.getDescription());
                            values.put("icon", Tson.toJson(appDetailInfo.getIcon()));
                            values.put("screenshots", Tson.toJson(appDetailInfo.getApkScreenshotImgList()));
                            values.put("images", Tson.toJson(appDetailInfo.getImages()));
                            values.put("category", appDetailInfo.getCategory());
                            values.put("website", appDetailInfo.getWebsite());
                            values.put("email", appDetailInfo.getEmail());
                            values.put("phone", appDetailInfo.getPhone());
                            values.put("policy", appDetailInfo.getPolicy());
                            values.put("whats_new", appDetailInfo.getWhatNew());
                            values.put("download_url", appDetailInfo.getDownloadUrl());
                            values.put("pkg_name", appDetailInfo.getPkgName());
                            values.put("version_name", appDetailInfo.getVersionName());
                            values.put("version_code", appDetailInfo.getVersionCode());
                            values.put("size", appDetailInfo.getSize());
                            values.put("md5", appDetailInfo.getMd5());
                            values.put("valid_end_time", validEndTime);
                            // Written to os_lab_app_detail, which has its own read, expiry and
                            // delete methods here and is not touched by the creative methods.
                            saveOrUpdate("os_lab_app_detail", "app_id", String.valueOf(appDetailInfo.getAppId()), values);
                        }
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * @param appId appid
     * @return 应用详情对象
     */
    public AppDetailInfo getAppDetailInfobyAppId(String appId) {
        // Wraps the id in a one-element list to reuse the IN query; returns null when no row
        // matches.
        List<String> list = new ArrayList<>(1);
        list.add(appId);
        List<AppDetailInfo> appDetailInfos = getAppDetailListByAppIdList(list);
        AppDetailInfo appDetailInfo = null;
        if (appDetailInfos != null && appDetailInfos.size() > 0) {
            appDetailInfo = appDetailInfos.get(0);
        }
        return appDetailInfo;
    }

    /**
     * 根据确定的appid列表获取对应应用信息
     *
     * @param appIdList appid列表
     * @return 应用详情集合
     */
    public List<AppDetailInfo> getAppDetailListByAppIdList(List<String> appIdList) {
        // Null for null or empty input or when no rows match. Result order follows the query, not
        // the order of appIdList, and ids with no row are simply absent.
        List<AppDetailInfo> list = null;
        if (appIdList != null && appIdList.size() > 0) {
            // For three ids the SQL becomes select * from app_detail where app_id in (?,?,?), with
            // the ids bound as strings.
            String sqlCondition = buildMultiParamsCondition(appIdList.size());
            String[] data = parseListToArray(appIdList);
            String sql = "select * from app_detail where app_id in (" + sqlCondition + ") ";
            Cursor result = mDB.rawQuery(sql, data);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        AppDetailInfo appDetailInfo = new AppDetailInfo();
                        appDetailInfo.setAppId(result.getInt(result.getColumnIndex("app_id")));
                        appDetailInfo.setTitle(result.getString(result.getColumnIndex("title")));
                        appDetailInfo.setDescVersion(result.getInt(result.getColumnIndex("desc_version")));
                        appDetailInfo.setSubDescription(result.getString(result.getColumnIndex("sub_desc")));
                        appDetailInfo.setDescription(result.getString(result.getColumnIndex("desc")));
                        appDetailInfo.setIcon(Tson.fromJson(result.getString(result.getColumnIndex("icon")), ImgInfo.class));
                        List<ImgInfo> screenshotList = null;
                        try {
                            // The list is created before parsing, so a parse error leaves an empty
                            // or partly filled list rather than null; entries read before the
                            // error are kept.
                            screenshotList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("screenshots")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo screenshot = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                screenshotList.add(screenshot);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "screenshot parse exception");
                        }
                        appDetailInfo.setApkScreenshotImgList(screenshotList);
                        List<ImgInfo> imgList = null;
                        try {
                            // Same pattern as the screenshots: a failure here leaves the images
                            // list empty or partial, and the rest of the row is still read.
                            imgList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("images")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo image = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                imgList.add(image);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "image list parse exception");
                        }
                        appDetailInfo.setImages(imgList);
                        appDetailInfo.setCategory(result.getInt(result.getColumnIndex("category")));
                        appDetailInfo.setWebsite(result.getString(result.getColumnIndex("website")));
                        appDetailInfo.setEmail(result.getString(result.getColumnIndex("email")));
                        appDetailInfo.setPhone(result.getString(result.getColumnIndex("phone")));
                        appDetailInfo.setPolicy(result.getString(result.getColumnIndex("policy")));
                        appDetailInfo.setWhatNew(result.getString(result.getColumnIndex("whats_new")));
                        appDetailInfo.setDownloadUrl(result.getString(result.getColumnIndex("download_url")));
                        appDetailInfo.setPkgName(result.getString(result.getColumnIndex("pkg_name")));
                        appDetailInfo.setVersionName(result.getString(result.getColumnIndex("version_name")));
                        appDetailInfo.setVersionCode(result.getInt(result.getColumnIndex("version_code")));
                        appDetailInfo.setSize(result.getLong(result.getColumnIndex("size")));
                        appDetailInfo.setMd5(result.getString(result.getColumnIndex("md5")));
                        list.add(appDetailInfo);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /**
     * @return 所有数据库应用详情id集合
     */
    public List<Integer> getAllAppDetailInfoId() {
        // Ids of 0 or less are left out; null when the table is empty.
        List<Integer> list = null;
        if (mDB != null) {
            String[] cols = new String[]{"app_id"};
            Cursor result = mDB.query("app_detail", cols, null, null, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        int appId = result.getInt(result.getColumnIndex("app_id"));
                        if (appId > 0) {
                            list.add(appId);
                        }
                    }
                }
                result.close();
            }
        }
        return list;
    }


    /**
     * 从os_lab_app_detail表查询应用详情
     *
     * @param appIdList appid列表
     * @return 应用详情列表
     */
    public List<AppDetailInfo> getOsLabAppDetailListByAppIdList(List<String> appIdList) {
        // Same row mapping and JSON parsing as getAppDetailListByAppIdList, run against
        // os_lab_app_detail.
        List<AppDetailInfo> list = null;
        if (appIdList != null && appIdList.size() > 0) {
            String sqlCondition = buildMultiParamsCondition(appIdList.size());
            String[] data = parseListToArray(appIdList);
            String sql = "select * from os_lab_app_detail where app_id in (" + sqlCondition + ") ";
            Cursor result = mDB.rawQuery(sql, data);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        AppDetailInfo appDetailInfo = new AppDetailInfo();
                        appDetailInfo.setAppId(result.getInt(result.getColumnIndex("app_id")));
                        appDetailInfo.setTitle(result.getString(result.getColumnIndex("title")));
                        appDetailInfo.setDescVersion(result.getInt(result.getColumnIndex("desc_version")));
                        appDetailInfo.setSubDescription(result.getString(result.getColumnIndex("sub_desc")));
                        appDetailInfo.setDescription(result.getString(result.getColumnIndex("desc")));
                        appDetailInfo.setIcon(Tson.fromJson(result.getString(result.getColumnIndex("icon")), ImgInfo.class));
                        List<ImgInfo> screenshotList = null;
                        try {
                            screenshotList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("screenshots")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo screenshot = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                screenshotList.add(screenshot);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "screenshot parse exception");
                        }
                        appDetailInfo.setApkScreenshotImgList(screenshotList);
                        List<ImgInfo> imgList = null;
                        try {
                            imgList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("images")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo image = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                imgList.add(image);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "image list parse exception");
                        }
                        appDetailInfo.setImages(imgList);
                        appDetailInfo.setCategory(result.getInt(result.getColumnIndex("category")));
                        appDetailInfo.setWebsite(result.getString(result.getColumnIndex("website")));
                        appDetailInfo.setEmail(result.getString(result.getColumnIndex("email")));
                        appDetailInfo.setPhone(result.getString(result.getColumnIndex("phone")));
                        appDetailInfo.setPolicy(result.getString(result.getColumnIndex("policy")));
                        appDetailInfo.setWhatNew(result.getString(result.getColumnIndex("whats_new")));
                        appDetailInfo.setDownloadUrl(result.getString(result.getColumnIndex("download_url")));
                        appDetailInfo.setPkgName(result.getString(result.getColumnIndex("pkg_name")));
                        appDetailInfo.setVersionName(result.getString(result.getColumnIndex("version_name")));
                        appDetailInfo.setVersionCode(result.getInt(result.getColumnIndex("version_code")));
                        appDetailInfo.setSize(result.getLong(result.getColumnIndex("size")));
                        appDetailInfo.setMd5(result.getString(result.getColumnIndex("md5")));
                        list.add(appDetailInfo);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /**
     * 根据素材id列表删除数据库指定素材
     *
     * @param list 列表
     */
    public synchronized void deleteCreativeByIds(List<CreativeIndex> list) {
        // Ids come from the CreativeIndex entries; their versions are used only for the
        // del_creative log.
        if (list != null && list.size() > 0) {
            if (mDB != null) {
                String deleteCreativeClause = null;
                String deleteImgInfoClause = null;
                // One argument array serves both deletes, because both clauses have the same
                // number of placeholders in the same order.
                String[] deleteArgs = parseListToArray(list);
                String condition = buildMultiParamsCondition(list.size());
                deleteCreativeClause = "id in (" + condition + ")";
                deleteImgInfoClause = "cid in (" + condition + ")";
                mDB.beginTransaction();
                try {
                    // Creative rows and their image rows are deleted in one transaction, so a
                    // failure leaves both tables unchanged; app_detail rows are not touched here.
                    mDB.delete("creative", deleteCreativeClause, deleteArgs);
                    mDB.delete("img_info", deleteImgInfoClause, deleteArgs);
                    //已删除的素材记录到del_creative表
                    for (CreativeIndex ci : list) {
                        ContentValues values = new ContentValues();
                        values.put("id", ci.getCreativeID());
                        values.put("version", ci.getCreativeVersion());
                        values.put("save_time", System.currentTimeMillis());
                        // One del_creative row per id: deleting the same id again replaces its
                        // version and save_time instead of adding a second row.
                        saveOrUpdate("del_creative", "id", String.valueOf(ci.getCreativeID()), values);
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    CS.log.e("TMS_SERVER", e.toString());
                } finally {
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * 删除appid相关应用
     *
     * @param appId 应用的appid
     */
    public synchronized void deleteAppDetailById(int appId) {
        // An app_id of 0 or less does nothing.
        if (mDB != null && appId > 0) {
            mDB.beginTransaction();
            try {
                //查询该appid关联的素材
                List<CreativeIndex> creativeIndexes = null;
                // Collects every creative that references this app so they can be deleted and
                // logged inside this one transaction, the same way deleteCreativeByIds does it.
                Cursor result = mDB.query("creative", new String[]{"id", "version"}, "app_id = ?", new String[]{String.valueOf(appId)}, null, null, null);
                if (result != null) {
                    if (result.getCount() > 0) {
                        creativeIndexes = new ArrayList<>();
                        while (result.moveToNext()) {
                            CreativeIndex creativeIndex = new CreativeIndex();
                            creativeIndex.setCreativeID(result.getInt(result.getColumnIndex("id")));
                            creativeIndex.setCreativeVersion(result.getLong(result.getColumnIndex("version")));
                            creativeIndexes.add(creativeIndex);
                        }
                    }
                    result.close();
                }
                // Only a call that finds no creative for this app deletes the app_detail row; so
                // for an app with creatives, a first call removes the creatives and a second call
                // removes the app row.
                if (creativeIndexes != null && creativeIndexes.size() > 0) {
                    String condition = buildMultiParamsCondition(creativeIndexes.size());
                    String deleteCreativeClause = "id in (" + condition + ")";
                    String deleteImgInfoClause = "cid in (" + condition + ")";
                    String[] deleteArgs = parseListToArray(creativeIndexes);
                    mDB.delete("creative", deleteCreativeClause, deleteArgs);
                    mDB.delete("img_info", deleteImgInfoClause, deleteArgs);
                    for (CreativeIndex ci : creativeIndexes) {
                        ContentValues values = new ContentValues();
                        values.put("id", ci.getCreativeID());
                        values.put("version", ci.getCreativeVersion());
                        values.put("save_time", System.currentTimeMillis());
                        saveOrUpdate("del_creative", "id", String.valueOf(ci.getCreativeID()), values);
                    }
                } else {
                    //如果该appid没有关联的素材,则直接删除app_detail记录,否则只删除关联的素材
                    String whereClause = "app_id = ?";
                    String[] whereArgs = new String[]{String.valueOf(appId)};
                    mDB.delete("app_detail", whereClause, whereArgs);
                }
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                CS.log.e("TMS_SERVER", e.toString());
            } finally {
                mDB.endTransaction();
            }
        }
    }

    /**
     * 通过下载url删除应用详情相关信息
     *
     * @param url 应用下载url
     */
    public void deleteAppDetailByUrl(String url) {
        // Looks up the first app_detail row with this download URL and passes its id to
        // deleteAppDetailById, which takes its own lock and transaction; no row, or an id of 0 or
        // less, means nothing is deleted.
        if (mDB != null && !TextUtils.isEmpty(url)) {
            Integer appID = null;
            Cursor result = mDB.query("app_detail", new String[]{"app_id"}, "download_url = ?", new String[]{url}, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    while (result.moveToNext()) {
                        appID = result.getInt(result.getColumnIndex("app_id"));
                        break;
                    }
                }
                result.close();
            }
            if (appID != null && appID > 0) {
                deleteAppDetailById(appID);
            }
        }
    }

    /**
     * 通过下载url在os_lab_app_detail表查找应用并删除
     *
     * @param url 下载链接
     */
    public void deleteOsLabAppDetailByUrl(String url) {
        // Same lookup in os_lab_app_detail, but the delete is a single statement with no creative
        // handling.
        if (mDB != null && !TextUtils.isEmpty(url)) {
            Integer appID = null;
            Cursor result = mDB.query("os_lab_app_detail", new String[]{"app_id"}, "download_url = ?", new String[]{url}, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    while (result.moveToNext()) {
                        appID = result.getInt(result.getColumnIndex("app_id"));
                        break;
                    }
                }
                result.close();
            }
            if (appID != null && appID > 0) {
                mDB.delete("os_lab_app_detail", "app_id = ?", new String[]{String.valueOf(appID)});
            }
        }
    }

    /**
     * 根据图片url删除对应的素材
     *
     * @param imgUrl 图片地址
     */
    public void deleteCreativeByImageUrl(String imgUrl) {
        // Only the first img_info row with this URL is used, so if several creatives share the
        // image, one of them is deleted per call.
        if (mDB != null && !TextUtils.isEmpty(imgUrl)) {
            int creativeId;
            Cursor result = mDB.query("img_info", new String[]{"cid"}, "url = ?", new String[]{imgUrl}, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    while (result.moveToNext()) {
                        creativeId = result.getInt(result.getColumnIndex("cid"));
                        // A cid of 0 or less deletes nothing; the break after it ends the loop in
                        // either case.
                        if (creativeId > 0) {
                            CreativeIndex creativeIndex = new CreativeIndex();
                            creativeIndex.setCreativeID(creativeId);
                            List<CreativeIndex> list = new ArrayList<>();
                            list.add(creativeIndex);
                            // The index carries only the id, so the del_creative row written by
                            // deleteCreativeByIds gets whatever version a new CreativeIndex holds.
                            deleteCreativeByIds(list);
                        }
                        break;
                    }
                }
                result.close();
            }
        }
    }

    /**
     * 获取未缓存成功的图片列表
     */
    public List<ImgInfoDL> getNotCachedImgInfoListByWeight() {
        // Lists images whose cached_path is NULL, highest weight first, leaving out those of
        // creatives whose valid_end_time has passed; null when nothing is uncached, and possibly
        // empty when every image is left out.
        List<ImgInfoDL> list = null;
        if (mDB != null) {
            Cursor result = mDB.query("img_info", DBData.ImgInfo.ALL_COLUMNS,
                    "cached_path is NULL", null, null, null, "weight desc");
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        // 图片所对应的素材只要有一个的有效期在当前时间之前，就不下载了
                        Cursor creativeResult = mDB.query("creative", DBData.Creative.ALL_COLUMNS,
                                "id =? AND valid_end_time <? ",
                                new String[]{String.valueOf(result.getInt(result.getColumnIndex("cid"))), String.valueOf(System.currentTimeMillis())}, null, null, null);
                        // One extra query per image. If the creative row no longer exists the
                        // count is 0, so its image is still listed.
                        if (null != creativeResult) {
                            int expiredCount = creativeResult.getCount();
                            creativeResult.close();
                            if (expiredCount > 0) {
                                continue;
                            }
                        }
                        // Unlike the ImgInfo reads elsewhere, the creative id is copied as well,
                        // via setCID.
                        ImgInfoDL imgInfo = new ImgInfoDL();
                        imgInfo.setCID(result.getInt(result.getColumnIndex("cid")));
                        imgInfo.setId(result.getInt(result.getColumnIndex("id")));
                        imgInfo.setUrl(result.getString(result.getColumnIndex("url")));
                        imgInfo.setMd5(result.getString(result.getColumnIndex("md5")));
                        imgInfo.setWeight(result.getInt(result.getColumnIndex("weight")));
                        imgInfo.setType(result.getString(result.getColumnIndex("type")));
                        imgInfo.setNetwork(result.getString(result.getColumnIndex("network")));
                        imgInfo.setCachedFilePath(result.getString(result.getColumnIndex("cached_path")));
                        list.add(imgInfo);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    // 根据素材ID列表获取图片信息
    public List<ImgInfo> getImgInfoByCreativeIds(List<CreativeIndex> list) {
        // Returns null for a null or empty list, when mDB is null, or when no rows match; the
        // images of all the given creatives come back in one flat list without their cid.
        if (mDB != null && list != null && list.size() > 0) {
            List<ImgInfo> imgList = null;
            //查询图片信息
            Cursor imgCursor = mDB.query("img_info", DBData.ImgInfo.ALL_COLUMNS,
                    "cid in (" + buildMultiParamsCondition(list.size()) + ")", parseListToArray(list), null, null, null);
            if (imgCursor != null) {
                if (imgCursor.getCount() > 0) {
                    imgList = new ArrayList<>();
                    while (imgCursor.moveToNext()) {
                        ImgInfo imgInfo = new ImgInfo();
                        imgInfo.setId(imgCursor.getInt(imgCursor.getColumnIndex("id")));
                        imgInfo.setUrl(imgCursor.getString(imgCursor.getColumnIndex("url")));
                        imgInfo.setMd5(imgCursor.getString(imgCursor.getColumnIndex("md5")));
                        imgInfo.setWeight(imgCursor.getInt(imgCursor.getColumnIndex("weight")));
                        imgInfo.setType(imgCursor.getString(imgCursor.getColumnIndex("type")));
                        imgInfo.setNetwork(imgCursor.getString(imgCursor.getColumnIndex("network")));
                        imgInfo.setCachedFilePath(imgCursor.getString(imgCursor.getColumnIndex("cached_path")));
                        imgList.add(imgInfo);
                    }
                }
                imgCursor.close();
            }
            return imgList;
        }
        return null;
    }

    /**
     * 获取数据库中所有素材的索引ID(素材ID及对应版本)
     *
     * @return 列表
     */
    public List<CreativeIndex> getAllCachedCreativeIndex() {
        // Only id and version are read; null when the table is empty.
        List<CreativeIndex> list = null;
        if (mDB != null) {
            Cursor result = mDB.query("creative", new String[]{"id", "version"}, null, null, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        CreativeIndex creativeIndex = new CreativeIndex();
                        creativeIndex.setCreativeID(result.getInt(result.getColumnIndex("id")));
                        creativeIndex.setCreativeVersion(result.getLong(result.getColumnIndex("version")));
                        list.add(creativeIndex);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /*
     * 获取所有SdkAppID信息
     */
    public List<SdkAppID> getAllSdkAppID() {
        // Reads only the identifying columns of each config; null when the table is empty.
        List<SdkAppID> list = null;
        if (mDB != null) {
            String[] cols = new String[]{"pkg_name", "sign_sha1", "code_version"};
            Cursor result = mDB.query("sdk_app_config", cols, null, null, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        SdkAppID sdkApp = new SdkAppID();
                        sdkApp.setPkgName(result.getString(result.getColumnIndex("pkg_name")));
                        sdkApp.setSignSha1(result.getString(result.getColumnIndex("sign_sha1")));
                        sdkApp.setCodeVersion(result.getInt(result.getColumnIndex("code_version")));
                        list.add(sdkApp);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /**
     * 获取已删除素材信息
     *
     * @param max 最大数
     * @return 等于或小于max的已删除素材列表（只有id及version）
     */
    public List<CreativeIndex> getDeleteCreativeList(int max) {
        List<CreativeIndex> list = null;
        // A max of 0 or less returns null without querying.
        if (max > 0 && mDB != null) {
            //倒序排列,取最新删除的素材
            Cursor result = mDB.query("del_creative", new String[]{"id", "version"}, null, null, null, null, "save_time desc");
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        CreativeIndex creativeIndex = new CreativeIndex();
                        creativeIndex.setCreativeID(result.getInt(result.getColumnIndex("id")));
                        creativeIndex.setCreativeVersion(result.getLong(result.getColumnIndex("version")));
                        list.add(creativeIndex);
                    }
                    // subList returns a view over the first max entries of the full list: with 10
                    // rows and max 3 the result is the three with the latest save_time.
                    if (list.size() > max) {
                        list = list.subList(0, max);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /**
     * 清除无效的应用详情数据
     */
    public synchronized void clearInvalidAppDetail() {
        // Both deletes run in one transaction, so the two cleanup steps commit or roll back
        // together.
        if (mDB != null) {
            mDB.beginTransaction();
            try {
                // A valid_end_time of 0 means no end. Taking now as 1000: a row ending at 500 is
                // deleted, one ending at 2000 stays, and one with 0 is left to the next statement.
                String whereClause = "valid_end_time < ? and valid_end_time != 0";
                String[] whereArgs = new String[]{String.valueOf(System.currentTimeMillis())};
                mDB.delete("app_detail", whereClause, whereArgs);
                //同时清除没有对应素材的应用的信息
                String sql = "delete from app_detail where valid_end_time = 0 and app_id not in (select app_id from creative)";
                // Rows with no end time are removed only when no creative row carries their
                // app_id.
                mDB.execSQL(sql);
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                CS.log.e("TMS_SERVER", e.toString());
            } finally {
                mDB.endTransaction();
            }
        }
    }

    /**
     * Uses the same condition as the first delete in clearInvalidAppDetail, so calling it before
     * that method yields the expired rows it will delete; rows with end time 0 removed by the
     * second statement there are not included. Null when none match.
     */
    public List<AppDetailInfo> getInvalidAppDetailList() {
        List<AppDetailInfo> list = null;
        if (mDB != null) {
            String whereClause = "valid_end_time < ? and valid_end_time != 0";
            String[] whereArgs = new String[]{String.valueOf(System.currentTimeMillis())};
            Cursor result = mDB.query("app_detail", DBData.AppDetail.ALL_COLUMNS, whereClause, whereArgs, null, null, null);
            if (result != null) {
                if (result.getCount() > 0) {
                    list = new ArrayList<>();
                    while (result.moveToNext()) {
                        AppDetailInfo appDetailInfo = new AppDetailInfo();
                        appDetailInfo.setAppId(result.getInt(result.getColumnIndex("app_id")));
                        appDetailInfo.setTitle(result.getString(result.getColumnIndex("title")));
                        appDetailInfo.setDescVersion(result.getInt(result.getColumnIndex("desc_version")));
                        appDetailInfo.setSubDescription(result.getString(result.getColumnIndex("sub_desc")));
                        appDetailInfo.setDescription(result.getString(result.getColumnIndex("desc")));
                        appDetailInfo.setIcon(Tson.fromJson(result.getString(result.getColumnIndex("icon")), ImgInfo.class));
                        List<ImgInfo> screenshotList = null;
                        try {
                            screenshotList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("screenshots")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo screenshot = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                screenshotList.add(screenshot);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "screenshot parse exception");
                        }
                        appDetailInfo.setApkScreenshotImgList(screenshotList);
                        List<ImgInfo> imgList = null;
                        try {
                            imgList = new ArrayList<>();
                            JSONArray arr = new JSONArray(result.getString(result.getColumnIndex("images")));
                            for (int i = 0; i < arr.length(); i++) {
                                ImgInfo image = Tson.fromJson(arr.getString(i), ImgInfo.class);
                                imgList.add(image);
                            }
                        } catch (Exception e) {
                            CS.log.e("TMS_SERVER", "image list parse exception");
                        }
                        appDetailInfo.setImages(imgList);
                        appDetailInfo.setCategory(result.getInt(result.getColumnIndex("category")));
                        appDetailInfo.setWebsite(result.getString(result.getColumnIndex("website")));
                        appDetailInfo.setEmail(result.getString(result.getColumnIndex("email")));
                        appDetailInfo.setPhone(result.getString(result.getColumnIndex("phone")));
                        appDetailInfo.setPolicy(result.getString(result.getColumnIndex("policy")));
                        appDetailInfo.setWhatNew(result.getString(result.getColumnIndex("whats_new")));
                        appDetailInfo.setDownloadUrl(result.getString(result.getColumnIndex("download_url")));
                        appDetailInfo.setPkgName(result.getString(result.getColumnIndex("pkg_name")));
                        appDetailInfo.setVersionName(result.getString(result.getColumnIndex("version_name")));
                        appDetailInfo.setVersionCode(result.getInt(result.getColumnIndex("version_code")));
                        appDetailInfo.setSize(result.getLong(result.getColumnIndex("size")));
                        appDetailInfo.setMd5(result.getString(result.getColumnIndex("md5")));
                        list.add(appDetailInfo);
                    }
                }
                result.close();
            }
        }
        return list;
    }

    /**
     * 清除os_lab_app_detail表中已过期的应用信息
     */
    public synchronized void clearInvalidOsLabAppDetail() {
        // Unlike clearInvalidAppDetail, rows with end time 0 are never removed here.
        if (mDB != null) {
            mDB.beginTransaction();
            try {
                String whereClause = "valid_end_time < ? and valid_end_time != 0";
                String[] whereArgs = new String[]{String.valueOf(System.currentTimeMillis())};
                mDB.delete("os_lab_app_detail", whereClause, whereArgs);
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                CS.log.e("TMS_SERVER", e.toString());
            } finally {
                mDB.endTransaction();
            }
        }
    }

    /**
     * Description: 若数据表中含该记录，则更新，否则插入记录
     *
     * @param tabName    表名
     * @param key        键名称
     * @param value      键值
     * @param contentVal 插入/更新的内容
     * @return 结果，-1未执行，1插入，2更新
     */
    private int saveOrUpdate(String tabName, String key, String value, ContentValues contentVal) {
        // Stays -1 when mDB is null, tabName is empty or contentVal is null, meaning nothing was
        // written.
        int result = -1;
        if (mDB != null && !TextUtils.isEmpty(tabName) && contentVal != null) {
            // tabName and key are concatenated into the SQL while only value is bound, so they
            // must be table and column names; every caller in this class passes literals.
            String whereClause = key + " = ?";
            String sql = "select * from " + tabName + " where " + whereClause;
            String[] whereArgs = new String[]{value};
            Cursor c = mDB.rawQuery(sql, whereArgs);
            // The select and the write are two statements; every caller runs this inside one of
            // its synchronized methods and an open transaction.
            if (c != null && c.getCount() > 0) {
                // Updates every row with this key value, not just the first.
                mDB.update(tabName, contentVal, whereClause, whereArgs);//更新数据
                result = Constants.DB_RECORD_UPDATE;
            } else {
                mDB.insert(tabName, null, contentVal);//插入数据
                result = Constants.DB_RECORD_INSERT;
            }
            //关闭游标
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 构造多参数的字段
     *
     * @param count 占位符数量
     * @return 生成SQLite多参数查询条件
     */
    private String buildMultiParamsCondition(int count) {
        // Every caller checks that its list is non-empty first, so the null branch is not reached
        // from this class.
        if (count <= 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append(",?");
            }
            // Each placeholder is written with a leading comma and the first comma is then
            // dropped: count 3 gives ,?,?,? and then ?,?,?.
            sb.deleteCharAt(0);
            return sb.toString();
        }
    }

    /**
     * 为SQL提供的参数
     *
     * @param list 集合
     * @return 参数
     */
    private String[] parseListToArray(List list) {
        // Integer and String entries are converted directly and a CreativeIndex gives its id; any
        // other type leaves null in that slot. Returns null for a null or empty list.
        String[] data = null;
        Object obj;
        if (list != null && list.size() > 0) {
            data = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                obj = list.get(i);
                if (obj instanceof Integer) {
                    data[i] = String.valueOf((int) obj);
                } else if (obj instanceof String) {
                    data[i] = (String) obj;
                } else if (obj instanceof CreativeIndex) {
                    CreativeIndex index = (CreativeIndex) obj;
                    data[i] = String.valueOf(index.getCreativeID());
                }
            }
        }
        return data;
    }
}
