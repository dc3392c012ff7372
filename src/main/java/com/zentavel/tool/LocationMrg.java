/*
 * Wraps a Baidu LocationClient in a lazily created singleton and passes each location fix on to
 * listeners stored under string keys. The constructor sets bd09ll coordinates, full address data
 * and a 5000 ms scan span, then registers a callback. That callback stops the client before it
 * notifies the listeners. requestLocation starts the client only when it is not already started,
 * so every fix stops the client and the next request can start it again.
 */
package com.zentavel.tool;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Set;

public class LocationMrg {
    
    private static LocationMrg instance;

    private LocationClient loc;
    private Context mContext;
    
    private HashMap<String, OnLocationListener> mListenerlist;
    
    private LocationMrg(Context mContext){
        // The application context is held instead of the caller's, so the long-lived singleton
        // does not keep an activity alive.
        this.mContext = mContext.getApplicationContext();
        mListenerlist = new HashMap<String, LocationMrg.OnLocationListener>();

        loc = new LocationClient(this.mContext);
        loc.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation arg0) {
            }
            
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping on arrival turns the periodic scan into a single fix, and isRunning
                // then reports false for the next requestLocation.
                loc.stop();
                if(!mListenerlist.isEmpty()){
                    Set<String> keys = mListenerlist.keySet();
                    for(String key:keys){
                        mListenerlist.get(key).onReceiveLocation(location);
                    }
                }
            }
        });
        
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        // Sets 5000 ms between fixes while started. The callback stops the client after the first
        // fix anyway.
        option.setScanSpan(5000);
        loc.setLocOption(option);
    }
    
    public static LocationMrg getInstance(Context mContext){
        // Only the first caller's context creates the instance. Contexts passed on later calls are
        // ignored.
        return instance == null ? (instance = new LocationMrg(mContext)) : instance;
    }
    
    public void requestLocation(){
        // Both calls are skipped while the client is started, so repeated taps during a pending
        // fix do not restart it.
        if(!isRunning()){
            loc.start();
            loc.requestLocation();
        }
    }
    
    public boolean isRunning(){
        return loc != null && loc.isStarted();
    }
    
    public void addLocationListener(String key,OnLocationListener l){
        // A duplicate key is only logged. put then replaces the earlier listener under that key.
        if(mListenerlist.containsKey(key)){
            Log.e("location", "---------重复绑定定位监听器(重复KEY)-------");
        }
        mListenerlist.put(key, l);
    }
    
    public void setLocationListener(OnLocationListener l){
        mListenerlist.clear();
        // Removes every keyed listener and keeps this one alone under an empty-string key. A later
        // addLocationListener with that key would replace it.
        mListenerlist.put("", l);
    }
    
    public void removeAllListener(){
        mListenerlist.clear();
    }
    
    public void stop(){
        loc.stop();
    }
    
    public BDLocation getLastKnownLocation(){
        return loc.getLastKnownLocation();
    }
    
    /**
     * Callback given each BDLocation delivered to the client's registered listener.
     */
    public interface OnLocationListener{
        public void onReceiveLocation(BDLocation location);
    }
}
