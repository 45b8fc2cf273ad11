/*
 * Passes each location update to the subclass's onLocationComplete, then destroys the shared
 * JshuLocationManager instance, so the subclass sees the location before teardown.
 */
package com.sybevik.jianshu.core.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位的时候有可能需要定位多次,
 * 为了防止出现多次执行和Thread的泄露
 * 每次在定位结束之后,主动去调用destroy()方法
 */

public abstract class SingleLocationListener implements AMapLocationListener {

    /**
     * 位置回调, 回调后主动销毁对象的线程
     *
     * @param location 返回具体的位置信息
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        onLocationComplete(location);
        //主动调用销毁方法
        JshuLocationManager.Companion.getInstance().destroy();
    }

    public abstract void onLocationComplete(AMapLocation location);
}
