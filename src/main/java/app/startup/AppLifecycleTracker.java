/*
 * Tracks whether the app is in the foreground by counting started activities and remembering the
 * most recently created or resumed one. registerLifecycle installs one set of callbacks: the count
 * reaching 1 on start calls handleForeground, and falling to 0 or below on stop calls
 * handleBackground. These methods toggle the connectivity receiver in AppInitializer and, once
 * startup has finished, also call into native code, home tasks and the player. lastBackgroundTime
 * is stamped on each move to the background and passed to UserEventTracker on return.
 */
package app.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.home.helper.HomeTabHelper;
import app.reward.ReaderRewardHelper;
import analytics.UserEventTracker;
import app.splash.SplashHelper;
import reader.audio.control.PlayerController;

import com.dralaro.jni.JNIUtil;
import com.dralaro.utils.LogUtil;

public class AppLifecycleTracker {

	public static int activityCount = 0;

	public static int getActivityCount() {
		return activityCount;
	}
	public static int incrementActivityCount() {
		// Post-increment returns the count before the change, so callers read getActivityCount for
		// the new value.
		return activityCount++;
	}

	public static int decrementActivityCount() {
		// Also returns the count before the change, so 1 is returned when the count drops to 0.
		return activityCount--;
	}


	public static void onFirstStart(){
		handleForeground();
	}

	public static void onLastStop(){
		handleBackground();
	}
	public static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	public static Activity currentActivity;

	/* 当前是否在前台  */
	public static boolean isForeground;
	/* 上一次切换到后台的时间*/
	public static long lastBackgroundTime;

	public static boolean isInBackground() {
		return !isForeground;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Activity peekCurrentActivity() {
		return currentActivity;
	}

	public static Activity setCurrentActivity(Activity activity) {
		currentActivity = activity;
		return activity;
	}

	public static void handleForeground() {
		LogUtil.i("LifeCycle", "回到前台");
		isForeground = true;
		AppInitializer.resumeReceiver();
		if (AppInitializer.isStarted()) {
			JNIUtil.onAppForeground();
		}
		// Runs on every return to the foreground, whether or not startup has finished.
		ReaderRewardHelper.checkClipboardUnlessBlocked(SplashHelper.isAdReady());
		UserEventTracker.trackAppActive(lastBackgroundTime);

	}

	public static void handleBackground() {
		LogUtil.i("LifeCycle", "回到后台");
		isForeground = false;
		AppInitializer.pauseReceiver();
		// Stamped before the started check, so the time is recorded even when startup has not
		// finished.
		lastBackgroundTime = System.currentTimeMillis();
		if (AppInitializer.isStarted()) {
			JNIUtil.onAppBackground();
			HomeTabHelper.resumeHomeTasks();
			PlayerController.clearPlaylist();
		}

	}


	public static void registerLifecycle(Application app) {
		// A second call returns early, so the callbacks are never registered twice.
		if (lifecycleCallbacks != null) {
			return;
		}
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityResumed(@NonNull Activity activity) {
				setCurrentActivity(activity);
			}

			@Override
			public void onActivityPaused(@NonNull Activity activity) {
				// Cleared only if the paused activity is still the current one, so a pause that
				// arrives after another activity took over leaves that activity in place.
				if (getCurrentActivity() == activity) {
					setCurrentActivity(null);
				}
			}

			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
				setCurrentActivity(activity);
			}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity) {
				if (getCurrentActivity() == activity) {
					setCurrentActivity(null);
				}
			}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

			}

			@Override
			public void onActivityStarted(@NonNull Activity activity) {
				incrementActivityCount();
				// Example: the first start moves the count from 0 to 1 and calls onFirstStart; a
				// second activity moving it from 1 to 2 does nothing.
				if (getActivityCount() == 1) {
					onFirstStart();
				}
			}

			@Override
			public void onActivityStopped(@NonNull Activity activity) {
				decrementActivityCount();
				// Using <= 0 also covers stops that outnumber starts, such as activities that were
				// already started before registration.
				if (getActivityCount() <= 0) {
					onLastStop();
				}
			}
		};
		// The count is reset here, so activities started before registration are not counted.
		activityCount = 0;
		app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

	}

}
