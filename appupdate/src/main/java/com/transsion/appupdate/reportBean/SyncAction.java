/*
 * Describes one sync event as a type and a result code and turns it into a Bundle for reporting
 * through SubBundleData. Both values are fixed in the constructor, and the timestamp is taken only
 * when getBundle runs.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription 用于打TMS领域的埋点，主要是用于桥接App与SDK sdk 应用模块：config,creative,app info
 */
public class SyncAction implements SubBundleData{
    //sdk sync App data type

    public static final int configType=1;
    public static final int creativeType=2;
    public static final int appsType=3;
    /*
    定义sync事件结果
     */
    public  static final int onSuccess=0;
    public  static final int onCallbackFailed=-1;
    public  static final int codeFailed=-2;
    public  static final int dataProcessingFailed=-3;


    private int type;
    private int result;
    public SyncAction(int type,int result){
        this.type=type;
        this.result=result;
    }
    @Override
    public Bundle getBundle() {
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("result",result);
        // Taken on each call, so two getBundle calls on the same object report different times.
        bundle.putLong("time_stamp",System.currentTimeMillis());
        return bundle;
    }
}
