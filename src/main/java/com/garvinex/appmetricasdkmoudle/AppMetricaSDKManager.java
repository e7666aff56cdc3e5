/*
 * Wraps the AppMetrica SDK for a Unity game through one lazily created shared instance.
 * InitAppMetricaSDK activates AppMetrica with the API key, location tracking off and SDK logs only
 * when requested, then turns on automatic activity tracking. AppMetricaSendEvent then reports
 * single-parameter events. The Unity activity needed for activation is fetched by reflection from
 * UnityPlayer.currentActivity.
 */
package com.garvinex.appmetricasdkmoudle;

import android.app.Activity;
import android.util.Log;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppMetricaSDKManager {
    private static AppMetricaSDKManager _instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppMetricaSDKManager GetInstance() {
        if(_instance == null)
        {
            _instance = new AppMetricaSDKManager();
        }
        return _instance;
    }

    /**
     * @方法:向UnityPlay发一个信息
     */
    public void InvokeMethod(){
        //调用Unity回调
        try{
            // Same reflection call as the AppsFlyer helper: every lookup or invocation failure is
            // swallowed and the method returns silently.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage");
            sendMessage.invoke(unityPlayerClass);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException ignored){}
    }


    //日志标识
    private String AppMetricaSDKTag = "##AppMetricaSDKTag=>";

    //AppMetrica API Key
    private String API_KEY;

    /**
     * @方法:获取Unity调用Activity
     */
    public Activity GetUnityActivity() {
        Class<?> unityPlayerClass;
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
            return (Activity) activityField.get(unityPlayerClass);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ignored) {
        }
        return null;
    }
    /**
     * @方法:初始化AppMetricaSDK
     */
    public void  InitAppMetricaSDK(String API_KEY,boolean _isShowBetaLog){
        Log.d(AppMetricaSDKTag, "AppMetrica开始初始化！");
        this.API_KEY = API_KEY;
        // Logs *** in place of the key, or null when none was given, so the key itself never
        // reaches the log.
        Log.d(AppMetricaSDKTag, "AppMetrica API_KEY:" + (this.API_KEY == null ? null : "***"));
        // The two branches build the same config except that withLogs is added when _isShowBetaLog
        // is true. Both dereference GetUnityActivity, so a Unity activity must exist here.
        if(_isShowBetaLog) {
            AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(API_KEY).withLogs().withLocationTracking(false).build();
            AppMetrica.activate(GetUnityActivity().getApplicationContext(), config);
        }
        else {
            AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(API_KEY).withLocationTracking(false).build();
            AppMetrica.activate(GetUnityActivity().getApplicationContext(), config);
        }
        // Automatic activity tracking is registered on the Application after activate has run.
        AppMetrica.enableActivityAutoTracking(GetUnityActivity().getApplication());
    }
    /**
     * @方法:发送消息
     * @param strEventKey 事件名
     * @param strParamsKey 事件键
     * @param strParamsValue 事件值
     */
    public void  AppMetricaSendEvent(String strEventKey, String strParamsKey, String strParamsValue){
        Log.d(AppMetricaSDKTag, "开始发送事件；事件名："+strEventKey+"  ；事件键："+strParamsKey+"  ;事件值：" +strParamsValue);
        // Each event carries exactly one parameter, the given key mapped to the given value.
        Map<String, Object> _eventValue = new HashMap<String, Object>();
        _eventValue.put(strParamsKey,strParamsValue);
        AppMetrica.reportEvent(strEventKey, _eventValue);
    }

}
