/*
 * Runs as a sticky background service that turns off the system keyguard and listens for screen,
 * call and enable/disable broadcasts to decide when the app's lock screen should appear. On screen
 * off, if the service is enabled and no call is active, init makes sure LockScreenService is
 * running and then relays a package-scoped locker.poweroff broadcast. Screen on is always relayed
 * as locker.poweron. A PhoneStateListener tracks ringing and idle states in isOnCall and sends
 * hide/show broadcasts so the lock UI can step aside for calls. onDestroy undoes the listener, the
 * receiver and the keyguard disable that onCreate set up.
 */
package com.zennolix.app.lock.bolo.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ScreenRecieverService extends Service {

	/**
	 * These are the app's own action strings, sent only to this package; they are not the
	 * Intent.ACTION_SCREEN_* system actions they are relayed from.
	 */
	public static final String ACTION_SCREEN_OFF = "locker.poweroff";
	public static final String ACTION_SCREEN_ON = "locker.poweron";
	public static final String EXTRA_PREVIEW = "preview";

	public static final String ACTION_HIDE = "locker.hide";
	public static final String ACTION_SHOW = "locker.show";

	private BroadcastReceiver broadcastReceiver;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mLock;
	/**
	 * Set by LOCK_ENABLE and cleared by LOCK_DISABLE; it gates only the screen-off path, so
	 * screen-on is relayed either way.
	 */
	private boolean enabled = true;
	private TelephonyManager tm;
	private PhoneListener listener;
	/**
	 * Set on ringing and cleared on idle; OFFHOOK leaves it unchanged, so an outgoing call never
	 * sets it, which is why init also checks getCallState.
	 */
	private boolean isOnCall = false;
	public static final String LOCK_ENABLE = "com.lock.ENABLE";
	public static final String LOCK_DISABLE = "com.lock.DISABLE";
	// Signature-level, declared in the manifest: below API 33 only the app may send to the services' receivers
	public static final String BROADCAST_PERMISSION = "com.zennolix.app.lock.bolo.permission.BROADCAST";

	@Override
	public void onCreate() {
		super.onCreate();

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mLock = mKeyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
		// Keeps the system lock from showing while this service lives; onDestroy calls
		// reenableKeyguard to restore it.
		mLock.disableKeyguard();

		tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		listener = new PhoneListener();
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction(LOCK_ENABLE);
		intentfilter.addAction(LOCK_DISABLE);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {

				String action = intent.getAction();
				if (action.equals(LOCK_ENABLE)) {
					enabled = true;
				} else if (action.equals(LOCK_DISABLE)) {
					enabled = false;
					// stopSelf leads to onDestroy, which unregisters this receiver and re-enables
					// the keyguard.
					stopSelf();
				} else {
					if (Intent.ACTION_SCREEN_ON.equals(action)) {
						sendBroadcast(new Intent(ACTION_SCREEN_ON).setPackage(context.getPackageName()));
					}
					if (Intent.ACTION_SCREEN_OFF.equals(action) && enabled) {
						init(context);
					}
				}
			}
		};
		// On API 33+ the NOT_EXPORTED flag limits senders to this app and system broadcasts; older
		// releases rely on the permission instead.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentfilter, BROADCAST_PERMISSION, null);
		}

	}

	private void init(Context context) {
		if (!isOnCall && tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
			// checkAndStartService returns true only if LockScreenService was already running; on
			// the first screen-off it is started and no broadcast goes out for that event.
			if (checkAndStartService(this, LockScreenService.class)) {
				sendBroadcast(new Intent(ACTION_SCREEN_OFF).setPackage(context.getPackageName()));
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system recreate the service after a kill, rerunning onCreate and
		// so re-registering the listener and receiver.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (mLock != null)
			mLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void start(Context c) {
		checkAndStartService(c, ScreenRecieverService.class);
	}

	public static void stop(Context c) {
		try {
			Intent serive = new Intent(c, ScreenRecieverService.class);
			c.stopService(serive);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Static, so every instance's PhoneListener serializes its onCall updates on the same monitor.
	 */
	private static Object mObject = new Object();

	// Returns true if the service was already running; otherwise starts it and returns false
	static boolean checkAndStartService(Context c, Class<?> serviceClass) {
		boolean started = false;
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services; a match is by fully qualified class
		// name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				started = true;
				break;
			}
		}
		try {
			if (!started) {
				Intent serive = new Intent(c, serviceClass);
				// Any exception from startService is swallowed, so a false return also covers a
				// start that failed.
				c.startService(serive);
			}
		} catch (Exception e) {
			// do nothing
		}
		return started;
	}

	class PhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			synchronized (mObject) {
				onCall(state);
			}
		}
	}

	private void onCall(int state) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			// SHOW is sent only after a tracked ring, so the idle state reported when the listener
			// is first registered produces no broadcast.
			if (isOnCall)
				sendBroadcast(new Intent(ACTION_SHOW).setPackage(getPackageName()));
			isOnCall = false;
		} else if (state == TelephonyManager.CALL_STATE_RINGING) {
			isOnCall = true;
			sendBroadcast(new Intent(ACTION_HIDE).setPackage(getPackageName()));
		}
	}

}
