package com.zennolix.app.lock.bolo.crouton;

/**
* Simple interface to listen for onDisplayed() and onRemoved() events.
*/
public interface LifecycleCallback {
   void onDisplayed();
   void onRemoved();
}
