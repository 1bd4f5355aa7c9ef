/*
 * Base for objects that follow an Android lifecycle: each lifecycle event is logged and, once
 * enabled, forwarded to an empty hook method that subclasses override. Because it implements
 * GenericLifecycleObserver, the registry calls onStateChanged, which routes the event through
 * LifecycleBaseHolder_LifecycleAdapter to the matching life* method.
 */
package player.widget.media;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

public class LifecycleBaseHolder implements LifecycleObserver, GenericLifecycleObserver {
	private final String TAG="绑定生命周期";
	private  Lifecycle lifecycle;
	/**
	 * False by default, so events are logged but hooks stay silent until
	 * setLifecycleEanable(true).
	 */
	private boolean enable;
	public LifecycleBaseHolder(){
	}
	public void setLifecycle(Lifecycle lifecycle){
		this.lifecycle=lifecycle;
	}
	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void lifecreate() {
		Log.e(TAG, "---lifecreate--"+enable);
		if(enable){
			 this.onCreate();
		}
	}
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void lifestart() {
    	Log.e(TAG, "---lifestart--"+enable);
    	if(enable){
    		this.onStart();
    	}
	}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void liferesume() {
    	Log.e(TAG, "---liferesume--"+enable);
    	if(enable){
    		this.onResume();
    	}
	}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void lifepause() {
    	Log.e(TAG, "---lifepause--"+enable);
    	if(enable){
    		this.onPause();
    	}
	}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void lifestop() {
    	Log.e(TAG, "---lifestop--"+enable);
    	if(enable){
    		this.onStop();
    	}
	}
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void lifedestory(){
    	Log.e(TAG, "---lifedestory--"+enable);
    	if(enable){
    		this.onDestroy();
    	}
    }
    
	public void setLifecycleEanable(boolean b) {
		this.enable=b;
	}
	@Override
	public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
		// A fresh adapter is built per event; it holds only this reference, so nothing carries
		// over between events.
		new LifecycleBaseHolder_LifecycleAdapter(this).onStateChanged(owner, event);
	}
	/**
	 * No-op hooks, called only while enabled; subclasses override the ones they need.
	 */
	public void onCreate() {
	}
    
    public void onStart() {
	}

    public void onResume() {
	}

    public void onPause() {
	}

    public void onStop() {
	}
    
    public void onDestroy(){
    	
    }
    
}
