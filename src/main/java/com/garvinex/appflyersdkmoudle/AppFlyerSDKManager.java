/*
 * Wraps the AppsFlyer Android SDK for a Unity game through one shared instance returned by
 * GetInstance. InitAppFlyerSdk sets up the SDK that the other methods send through. It passes the
 * dev key to AppsFlyerLib init with a conversion listener, then calls start, then builds a Google
 * Play purchase connector that watches subscriptions and in-app purchases. Later calls send custom
 * events or ad revenue through the same AppsFlyerLib singleton. Each SDK call that needs an
 * Activity gets it by reflection from Unity's UnityPlayer.currentActivity. Results that come back
 * through callbacks are only logged under one tag.
 */
package com.garvinex.appflyersdkmoudle;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.ProductPurchase;
import com.appsflyer.internal.models.SubscriptionPurchase;
import com.appsflyer.internal.models.SubscriptionValidationResult;
import com.appsflyer.internal.models.ValidationFailureData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppFlyerSDKManager{
    //配置信息

    //日志标识
    private String AppFlyerSDKTag = "## AppFlyerSDK=>";
    //AppFlyer开发者Dev Key
    private String AppFlyerDevKey;

    private BillingClient billingClient;

    /**
     * Holds the one instance that GetInstance creates on its first call; nothing in this class
     * resets it.
     */
    private static AppFlyerSDKManager _instance;
    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static AppFlyerSDKManager GetInstance() {
        if(_instance == null)
        {
            _instance = new AppFlyerSDKManager();
        }
        return _instance;
    }

    /**
     * @方法:初始化AppFlyerSdk
     */
    public void InitAppFlyerSdk(String AppFlyersdkDevKey){
        Log.d(AppFlyerSDKTag,"AppFlyer开始初始化！");
        // The key is kept on the instance, but the SDK calls below use the parameter directly.
        AppFlyerDevKey = AppFlyersdkDevKey;
        //获取SDK版本
        Log.d(AppFlyerSDKTag, "AppFlyerSDK版本 " + AppsFlyerLib.getInstance().getSdkVersion());
        //SDK初始化
        AppsFlyerLib.getInstance().init(AppFlyersdkDevKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // Logs every attribute AppsFlyer returns, one line per key, before the install is
                // classified.
                for (String attrName : data.keySet())
                    Log.d(AppFlyerSDKTag, "Conversion attribute: " + attrName + " = " + data.get(attrName));

                // Both af_status and is_first_launch are compared through toString, so a Boolean
                // true and the string "true" both match. If either key is absent, requireNonNull
                // throws NullPointerException inside this callback. For example, af_status
                // "Organic" goes to the organic branch and is_first_launch is never read; it is
                // read only for "Non-organic".
                if(Objects.requireNonNull(data.get("af_status")).toString().equals("Non-organic")){
                    if(Objects.requireNonNull(data.get("is_first_launch")).toString().equals("true")){
                        Log.d(AppFlyerSDKTag, "Conversion: First Launch");

                    }else{
                        Log.d(AppFlyerSDKTag, "Conversion: Not First Launch");
                    }
                }else{
                    Log.d(AppFlyerSDKTag, "Conversion: This is an organic install.");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(AppFlyerSDKTag, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(AppFlyerSDKTag, "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(AppFlyerSDKTag, "error onAttributionFailure : " + errorMessage);
            }
        }, GetUnityActivity());

        // start is called after init with the same key and the current Unity activity; its
        // listener only logs whether the start request succeeded, or logs the error description.
        AppsFlyerLib.getInstance().start(GetUnityActivity(), AppFlyersdkDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(AppFlyerSDKTag, "AppsFlyer Init onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.d(AppFlyerSDKTag, "AppsFlyer Init onError " + errorDesc);
            }
        });

        //如要自动收集IAP 或订阅购买，需进行如下设置
        new PurchaseClient.Builder(GetUnityActivity().getApplicationContext(), Store.GOOGLE)
                .logSubscriptions(true)
                .autoLogInApps(true)
                .setSandbox(false)
                .setSubscriptionPurchaseEventDataSource(products -> {
                    // The purchase connector is set for Google Play, logs subscriptions and in-app
                    // purchases automatically, and has sandbox off. Building it dereferences
                    // GetUnityActivity, so the activity must exist. Each data source lambda
                    // ignores its products argument and returns a fresh two-entry map of extra
                    // event parameters, with type telling the two purchase kinds apart.
                    Map<String, Object> data = new HashMap<>();
                    data.put("somekey", "value");
                    data.put("type", "Subscription");
                    return data;
                })
                .setInAppPurchaseEventDataSource(products -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("somekey", "value");
                    data.put("type", "InApps");
                    return data;
                })
                .setSubscriptionValidationResultListener(new PurchaseClient.SubscriptionPurchaseValidationResultListener() {
                    @Override
                    public void onResponse(Map<String, ? extends SubscriptionValidationResult> map) {
                        // A null result map ends the callback without logging. Otherwise each
                        // entry, keyed by subscription ID, is logged either as the purchase
                        // details or as the failure data, chosen by getSuccess.
                        if (map == null) return;
                        map.forEach((key, result) -> {
                            if (result.getSuccess()) {
                                Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Subscription with ID "+ key + " was validated successfully");
                                SubscriptionPurchase sub = result.getSubscriptionPurchase();
                                Log.d(AppFlyerSDKTag, sub.toString());
                            } else {
                                Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Subscription with ID "+ key + " wasn't validated successfully");
                                ValidationFailureData data = result.getFailureData();
                                Log.d(AppFlyerSDKTag, data.toString());
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        // Called when validation could not run at all, as opposed to a failed
                        // entry inside onResponse. The stack trace goes to standard error, not to
                        // the tagged log.
                        Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Validation fail: " + s);
                        if (throwable !=null) {
                            throwable.printStackTrace();
                        }
                    }
                }).setInAppValidationResultListener(new PurchaseClient.InAppPurchaseValidationResultListener() {
                    @Override
                    public void onResponse(Map<String, ? extends InAppPurchaseValidationResult> map) {
                        // Handled the same way as subscriptions, except that entries are keyed by
                        // purchase token and the success branch logs the product purchase.
                        if (map == null) return;
                        map.forEach((key, result) -> {
                            if (result.getSuccess()) {
                                Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Product with Purchase Token " + key + " was validated successfully");
                                ProductPurchase product = result.getProductPurchase();
                                Log.d(AppFlyerSDKTag, product.toString());
                            } else {
                                Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Subscription with Purchase Token " + key + " wasn't validated successfully");
                                ValidationFailureData data = result.getFailureData();
                                Log.d(AppFlyerSDKTag, data.toString());
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        Log.d(AppFlyerSDKTag, "[PurchaseConnector]: Validation fail: " + s);
                        if (throwable !=null) {
                            throwable.printStackTrace();
                        }
                    }
                })
                .build()
                .startObservingTransactions();
    }

    /**
     * @方法:AppFlyer发送Event
     * @param strEventKey 事件标识
     * @param strParamsKey 事件参数标识
     * @param strParamsValue 事件参数值
     */
    public void AppFlyerSendEvent(String strEventKey, String strParamsKey, String strParamsValue) {
        // Builds a one-entry parameter map, so each event carries exactly one key/value pair. The
        // send result arrives later in the listener and is only logged; the caller gets nothing
        // back.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(strParamsKey, strParamsValue);
        AppsFlyerLib.getInstance().logEvent(GetUnityActivity(), strEventKey, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(AppFlyerSDKTag, "Event sent successfully");
            }

            @Override
            public void onError(int i, String s) {
                Log.d(AppFlyerSDKTag, "Event failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }

    /**
     * @作用:开启或者关闭测试日志
     * @param _isShowBetaLog 是否开起
     */

    public void SetBetaLog(boolean _isShowBetaLog){
        // Passes the flag straight to AppsFlyer's own debug logging; this class's Log.d calls run
        // regardless of it.
        AppsFlyerLib.getInstance().setDebugLog(_isShowBetaLog);
    }

    /**
     * @方法:向UnityPlay发一个信息
    */
    public void InvokeMethod(){
        //调用Unity回调
        try{
            // Looks up a public method named UnitySendMessage that takes no arguments and invokes
            // it with the class object as target. Every reflection failure, including an exception
            // thrown by the invoked method, is swallowed, so the call returns silently either way.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage");
            sendMessage.invoke(unityPlayerClass);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException ignored){}
    }

    /**
     * @方法:获取Unity调用Activity
     */
    private Activity GetUnityActivity() {
        Class<?> unityPlayerClass;
        try {
            // Reads the static currentActivity field; for a static field the object passed to get
            // is ignored. Returns null when the class or field is absent or not accessible.
            // Callers in this class use the result without a null check.
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
            return (Activity) activityField.get(unityPlayerClass);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ignored) {
        }
        return null;
    }
    // 发送上报数据到AppFlyer
    public void SendAdRevenueEvnet(String strCurrencyISOCode,String strCountry,double dRevenue,
                                   String strNetworkName,String strAdUnit,String strAdType,
                                   String strPlacement){
        // strNetworkName becomes the monetization network while the mediation network is fixed to
        // GOOGLE_ADMOB; dRevenue is an amount in the currency named by strCurrencyISOCode.
        final AFAdRevenueData data = new AFAdRevenueData(
                strNetworkName,
                MediationNetwork.GOOGLE_ADMOB,
                strCurrencyISOCode,
                dRevenue
        );
        // Optional Additional Parameters
        final Map<String, Object> additionalParams = new HashMap<>();
        // All four extras are added even when a value is null, since HashMap accepts null values.
        additionalParams.put("country", strCountry);
        additionalParams.put("ad_unit", strAdUnit);
        additionalParams.put("ad_type", strAdType);
        additionalParams.put("placement", strPlacement);

        AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams);
    }
    /**
     * strUnit is passed in the currency position of AFAdRevenueData with dRevenue as the amount,
     * and the caller's attribute map supplies the remaining extras.
     */
    public void logAdRevenue(String strCountry , int iQuantity, String strUnit , double dRevenue, HashMap<String,String> AppFlyerAttribute){
        // No network is named here, so GOOGLE_ADMOB is both the mediation and the monetization network.
        final AFAdRevenueData data = new AFAdRevenueData(
                MediationNetwork.GOOGLE_ADMOB.name(),
                MediationNetwork.GOOGLE_ADMOB,
                strUnit,
                dRevenue
        );
        // Copies the caller's map first and then puts country and quantity, so those two override
        // same-named caller keys. For example, {country=US, slot=a} with strCountry DE and
        // iQuantity 2 gives {country=DE, slot=a, quantity=2}. A null AppFlyerAttribute makes the
        // copy constructor throw NullPointerException.
        final Map<String, Object> additionalParams = new HashMap<>(AppFlyerAttribute);
        additionalParams.put("country", strCountry);
        additionalParams.put("quantity", iQuantity);
        AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams);
    }
}
