/*
 * Static helpers that register, unregister and send broadcasts along two separate paths: the
 * in-process LocalBroadcastManager, reached through the application context, or the given Context
 * itself. Each helper catches any exception, logs it under TAG and returns false, so callers only
 * learn success or failure. A receiver must be removed through the same path that added it. The
 * nested classes hold notification ids and the action strings that these filters and intents
 * carry.
 */
package com.welvovio.apps.anilabx3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AniLabXIntent {
	/**
	 * Log tag for every exception caught below.
	 */
	static String TAG = "AniLabXIntent";

	/**
	 * Adds each action in order; with no actions the filter matches nothing, and a null array
	 * throws before any try block, so the varargs overloads do not turn it into false.
	 */
	public static IntentFilter getIntentFilter(String... actions) {
		IntentFilter intentFilter = new IntentFilter();
		for (String action : actions)
			intentFilter.addAction(action);
		return intentFilter;
	}

	/**
	 * The manager is fetched through the application context, so the registration does not depend
	 * on the lifetime of the context passed in; undo it with unregisterLocal, not unregister.
	 */
	public static boolean registerLocal(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
		try {
			LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public static boolean registerLocal(Context context, BroadcastReceiver receiver, String... actions) {
		return registerLocal(context, receiver, getIntentFilter(actions));
	}

	/**
	 * Any context of the same app reaches the same manager, because the lookup again goes through
	 * the application context.
	 */
	public static boolean unregisterLocal(Context context, BroadcastReceiver receiver) {
		try {
			LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Only receivers added through the local manager can get this intent; true means the manager
	 * accepted it, not that any receiver matched.
	 */
	public static boolean sendLocal(Context context, Intent intent) {
		try {
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public static boolean register(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
		try {
			// This registers on the given context, not the application context, so it must be
			// unregistered through that same context.
			// Android 14 refuses a receiver that does not say whether other apps may reach it (the flag came
			// with 13): these are the app's own.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(receiver, intentFilter);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * A typical call is register(context, receiver, Event.WS_EVENTS), which listens for both
	 * WS_START and WS_FINISH.
	 */
	public static boolean register(Context context, BroadcastReceiver receiver, String... actions) {
		return register(context, receiver, getIntentFilter(actions));
	}

	/**
	 * Unregistering a receiver this context never registered throws IllegalArgumentException,
	 * which is caught here and reported as false.
	 */
	public static boolean unregister(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Goes through the system rather than the local manager, so receivers added with registerLocal
	 * never see it.
	 */
	public static boolean send(Context context, Intent intent) {
		try {
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Holds only static constants, so they are read as NotifyId.Download without any outer
	 * instance; each value is distinct.
	 */
	public class NotifyId {
		public static final int Download = 0x100;
		public static final int Sync = 0x300;
		public static final int Backup = 0x400;
		public static final int AutoUpdater = 0x800;
		public static final int WebView = 0x1000;
		public static final int Update = 1337693;
	}

	public static class Event {
		/**
		 * WS_START and WS_FINISH are compile-time constants, so this array gets their values even
		 * though they are declared further down.
		 */
		public static final String[] WS_EVENTS = new String[]{Event.WS_START, Event.WS_FINISH};

		/**
		 * Открыть меню
		 */
		public static final String SLIDEMENU_OPEN = "com.welvovio.apps.anilabx3.open_slide_menu";

		/**
		 * При изменении аккаунта
		 */
		public static final String SLIDEMENU_ACC_CHANGED = "com.welvovio.apps.anilabx3.account_changed";
		/**
		 * При изменении текущей страници
		 */
		public static final String LIB_PAGE_CHANGED = "com.welvovio.apps.anilabx3.lib_page_change";

		public static final String LIB_SHOW_SORT_PANEL = "com.welvovio.apps.anilabx3.lib_show_sort";

		/**
		 * После завершения фоновой работы
		 */
		public static final String WS_FINISH = "com.welvovio.apps.anilabx3.ws_finish";
		public static final String WS_START = "com.welvovio.apps.anilabx3.ws_start";

		/**
		 * Receivers match on the exact string, so one that needs both CHANGED_ALL and
		 * CHANGED_MANGA must list both.
		 */
		public static final String CHANGED_ALL = "com.welvovio.apps.anilabx3.changed_all";
		public static final String CHANGED_MANGA = "com.welvovio.apps.anilabx3.changed_manga";

		/**
		 * При изменении прогресса тайтла
		 */
		public static final String CHANGED_ANIME_PROGRESS = "com.welvovio.apps.anilabx3.changed_manga_progress";

		public static final String CHANGED_CHAPTER_ALL = "com.welvovio.apps.anilabx3.changed_chapter_all";

		/**
		 * При изменении статуса загрузки
		 */
		public static final String DOWNLOAD_STATUS_CHANGED = "com.welvovio.apps.anilabx3.download.status_changed";
		public static final String DOWNLOAD_PROGRESS = "com.welvovio.apps.anilabx3.download.progress";
		public static final String DOWNLOAD_FINISHED = "com.welvovio.apps.anilabx3.download.finished";

		/**
		 * Backup events come as start, progress and finish actions, and a listener picks the ones
		 * it needs.
		 */
		public static final String BACKUP_START = "com.welvovio.apps.anilabx3.backup_start";
		public static final String BACKUP_PROGRESS = "com.welvovio.apps.anilabx3.backup_progress";
		public static final String BACKUP_FINISH = "com.welvovio.apps.anilabx3.backup_finish";

		public static final String ACHIEVEMENT_GRANTED = "com.welvovio.apps.anilabx3.stat.achievement.grant";

		/**
		 * При завершении синхронизации списков пользователя
		 */
		public static final String SYNC_FINISH_USER_RATE = "com.welvovio.apps.anilabx3.sync_finish_user_rate";

		/**
		 * Сервис службы CloudFlare
		 */
		public static final String CLOUDFLARE = "com.welvovio.apps.anilabx3.service.cloudflare";

		/**
		 * Each action here is a different string from all the others, so a filter for one never
		 * catches another.
		 */
		public static final String EXTENSION_CONFIRM = "com.welvovio.apps.anilabx3.confirm";
	}
}
