/*
 * Maps each lifecycle event to the matching annotated method of a LifecycleBaseHolder, so the
 * holder can be driven by a single onStateChanged call.
 */
package player.widget.media;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * A generated adapter to know what methods of the observer should be called and when.
 */
public class LifecycleBaseHolder_LifecycleAdapter implements GenericLifecycleObserver {
    final LifecycleBaseHolder holder;

    LifecycleBaseHolder_LifecycleAdapter(LifecycleBaseHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Independent checks; one event matches at most one branch, and ON_ANY matches none, so it
        // is dropped.
        if (event == Lifecycle.Event.ON_CREATE) {
        	holder.lifecreate();
        }
    	if (event == Lifecycle.Event.ON_START) {
        	holder.lifestart();
        }
    	if (event == Lifecycle.Event.ON_RESUME) {
    		holder.liferesume();
        }
    	if (event == Lifecycle.Event.ON_PAUSE) {
    		holder.lifepause();
        }
    	if (event == Lifecycle.Event.ON_STOP) {
    		holder.lifestop();
        }
    	if (event == Lifecycle.Event.ON_DESTROY) {
    		holder.lifedestory();
        }

    }

    /**
     * Exposes the wrapped holder as the object receiving the calls.
     */
    public Object getReceiver() {
        return holder;
    }
}
