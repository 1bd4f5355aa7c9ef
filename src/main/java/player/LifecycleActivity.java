/*
 * Makes the Activity its own lifecycle owner: ReportFragment feeds its events into a
 * LifecycleRegistry, and holders subscribe to or leave that registry.
 */
package player;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.ReportFragment;
import android.os.Bundle;

import player.widget.media.LifecycleBaseHolder;

public class LifecycleActivity extends Activity implements LifecycleRegistryOwner {
	 private LifecycleRegistry lifecycleRegistry=new LifecycleRegistry(this);
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportFragment.injectIfNeededIn(this);
	}
	 public void setLifecycle(LifecycleBaseHolder holder){
		 holder.setLifecycle(getLifecycle());
		 getLifecycle().addObserver(holder);
		 // Enabled after addObserver, so events the registry replays while catching the new
		 // observer up reach the holder disabled and are skipped.
		 holder.setLifecycleEanable(true);
	 }
	 public void removeLifecycle(LifecycleBaseHolder holder){
		 getLifecycle().removeObserver(holder);
	 }
	@Override
	public LifecycleRegistry getLifecycle() {
		return lifecycleRegistry;
	}

}
