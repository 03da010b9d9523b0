/*
 * Sets up process-wide services when the app starts and holds state that many screens share.
 * onCreate stores the singleton returned by getApp(), configures the image loader's memory and
 * disk caches, registers a connectivity receiver, initialises the push SDK and starts PushServer.
 * The receiver writes the static NETWORKCONTECTION flag and shows a toast whenever no active
 * network is reported. Screens register themselves through addActivity so that exit() or recycle()
 * can finish all of them. The record fields let one screen leave values for another; each is
 * reachable directly or through its getter and setter.
 */
package com.ixtenia.android.framework;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RecordSubItem;
import com.ixtenia.android.service.PushServer;
import com.ixtenia.android.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MedicalApplication extends Application {

    /**
     * Assigned in onCreate, so getApp() returns null before the application object has been
     * created.
     */
    private static MedicalApplication mInstance = null;
    
    /**
     * Activities are added here; finished ones are dropped when the next one is added. Only
     * recycle() empties the list.
     */
    private LinkedList<Activity> activityList = new LinkedList<Activity>();
    
    /**
     * 网络是否开启
     */
    public static boolean NETWORKCONTECTION = false; 
    
    /**
     * 用户判断是否已经有更新对话框显示
     */
    public static boolean IS_UPDATE_DIALOG_SHOWING = false;
    
    public static int USER_STATUS = 0;
    
    private NetStateReceiver netStateReceiver;
    
	/**
	 * Public fields with getters and setters: direct access and the accessors read and write the
	 * same value.
	 */
	public List<RecordSubItem> recordSubItems;   //记录条目的名称和记录
    
    public boolean recordSubDataChange;   //记录数据是否发生改变
    
	public int recordParentPosition;
	
	public String recordParentValue;
	
	public boolean stateRefresh;   //同步状态改变标志

    
    
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
        
		// Up to 3 loader threads run just below normal priority; LIFO order loads the most
		// recently requested image first. The LRU memory cache holds 2*1024*1024 = 2,097,152
		// bytes, and disk files under Utils.cache_path are named by MD5 hash.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPoolSize(3)  //线程池内加载的数量
		        .threadPriority(Thread.NORM_PRIORITY-1)
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .denyCacheImageMultipleSizesInMemory()
		        .memoryCache(new LruMemoryCache(2*1024*1024))//内存缓存
		        .memoryCacheSize(2*1024*1024)
		        .memoryCacheSizePercentage(13) 
		        .diskCache(new UnlimitedDiscCache(new File(Utils.cache_path)))
		        .diskCacheSize(50*1024*1024)
		        .diskCacheFileCount(500)
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .writeDebugLogs()
		        .build());
		
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver runs once right after
		// registration and NETWORKCONTECTION reflects the current state before any change occurs.
		startNetConnectionStateListener();
		JPushInterface.setDebugMode(false); 	//关闭调试日志
        JPushInterface.init(this);
        startService(new Intent(this, PushServer.class));	//推送消息通知服务
	}
	
	
	public static MedicalApplication getApp() {
		return mInstance;
	}

	public void addActivity(Activity activity){
		// Drops finishing activities before adding the new one, so the list does not grow with
		// dead screens; it.remove() avoids a ConcurrentModificationException during the loop.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}
	
	  /**
	   * Finishes every tracked activity and then ends the process with status 0, so the list is
	   * not cleared.
	   */
	  public void exit(){
	        for (Activity activity : activityList) {
	            activity.finish();
	        }
	        System.exit(0);
	    }
	  
	  /**
	   * Unlike exit(), the process keeps running and the list is emptied, so later addActivity
	   * calls start from an empty list.
	   */
	  public void recycle(){
	        for (Activity activity : activityList) {
	            activity.finish();
	        }
	        activityList.clear();
	    }
	/*
	 * 启动网络连接状态监听
	 */
	private void startNetConnectionStateListener(){
		 //-- 监听网络变化
	    netStateReceiver= new NetStateReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(netStateReceiver, filter);
	}
	
	
	public boolean isRecordSubDataChange() {
		return recordSubDataChange;
	}


	public void setRecordSubDataChange(boolean recordSubDataChange) {
		this.recordSubDataChange = recordSubDataChange;
	}


	public int getRecordParentPosition() {
		return recordParentPosition;
	}


	public void setRecordParentPosition(int recordParentPosition) {
		this.recordParentPosition = recordParentPosition;
	}


	public String getRecordParentValue() {
		return recordParentValue;
	}


	public void setRecordParentValue(String recordParentValue) {
		this.recordParentValue = recordParentValue;
	}


	public boolean isStateRefresh() {
		return stateRefresh;
	}


	public void setStateRefresh(boolean stateRefresh) {
		this.stateRefresh = stateRefresh;
	}


	public List<RecordSubItem> getRecordSubItems() {
		return recordSubItems;
	}


	public void setRecordSubItems(List<RecordSubItem> recordSubItems) {
		this.recordSubItems = recordSubItems;
	}


	class NetStateReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        ConnectivityManager connectivityManager = (ConnectivityManager)
	                context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        // Only null is checked: any non-null active network info counts as connected, whatever
	        // its detailed state.
	        if(networkInfo != null ) {
	              NETWORKCONTECTION = true;
	        }
	        else {
	        	// The toast is shown from the application context on each broadcast that reports
	        	// no network, including the first sticky delivery.
	        	Toast.makeText(context, context.getString(R.string.network_disconnection), Toast.LENGTH_SHORT).show();
	        	NETWORKCONTECTION = false;
	        }

	       
	    }

	}
	
}
