package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.taxi.client.core.service.QUPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the device's system around Robolectric: the home screen's tap on the app's icon,
 * and the activity manager that starts the screens and services the app asks for, binds QUPService
 * to its screens, returns results to the screen that asked, and runs the main looper while the
 * app's network threads work; and the media store as far as its scan of a file goes.
 */
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication system = shadowOf(app);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final ServiceController<QUPService> service;
	private int startId;

	public AppHost() {
		freshProcess();
		// granted at install, as on a device
		system.grantPermissions(android.Manifest.permission.INTERNET);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		service = Robolectric.buildService(QUPService.class).create();
		system.setComponentNameAndServiceForBindService(new ComponentName(app, QUPService.class),
				service.get().onBind(new Intent(app, QUPService.class)));
	}

	/**
	 * Robolectric keeps one class loader for many tests, so the app's static singletons would
	 * outlive the test that made them; each host starts as a new process of the app, with them empty.
	 */
	private static void freshProcess() {
		String[] holders = {"client.core.database.DeviceDB", "client.core.database.UserInfoDB", "client.core.database.BookDB",
				"client.core.database.ReceiptDB", "client.core.database.RecentAddressDB",
				"client.core.database.RecentLocationDB",
				"client.core.database.RVSSettingDB", "client.core.database.FleetInfoDB", "client.core.database.FleetFareDB",
				"client.core.database.FareNormalDB", "client.core.database.FareLocationDB", "client.core.app.PsgActivity",
				"client.core.util.Messages", "client.feature.notification.QUpNotificationManager",
				"library.app.RequirementsCallback"};
		try {
			for (String holder : holders) {
				for (Field field : Class.forName("com.mivitra.taxi." + holder).getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
							&& !field.getType().isPrimitive() && field.getType() != String.class) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the manifest's launcher activity, as a tap on the app's icon does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
		return run(0);
	}

	/** Lets the app run for the given time of its clock, in small real-time steps. */
	public Activity run(long millis) {
		long step = 100;
		for (long t = 0; t <= millis; t += step) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			sleep(20);
		}
		settle();
		return top();
	}

	/** Runs until the top screen is of the given class, at most timeoutMillis of real time. */
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			Activity top = run(100);
			if (type.isInstance(top)) {
				return type.cast(top);
			}
			sleep(50);
		}
		throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + top());
	}

	/** Runs until the condition holds, at most timeoutMillis of real time. */
	public void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen is " + top() + " showing " + visibleText());
			}
			run(100);
			sleep(50);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * The system ends the app's process: its connection drops and none of its code runs any more.
	 * The application object outlives it here, so it gets a new graph (bus), as a new process would.
	 */
	public void end() {
		try {
			Field field = QUPService.class.getDeclaredField("socket");
			field.setAccessible(true);
			io.socket.client.Socket socket = (io.socket.client.Socket) field.get(service.get());
			socket.off();
			socket.close();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		app.onCreate();
	}

	/** The text a person sees: the top screen's shown views, then a dialog shown over it. */
	public String visibleText() {
		StringBuilder text = new StringBuilder();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private void settle() {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent intent;
			while ((intent = system.getNextStartedService()) != null) {
				// Robolectric lists binds among the started services too; the app's own starts
				// always carry extras ("startByUser"), its binds none.
				ComponentName component = intent.getComponent();
				if (component == null || !component.getPackageName().equals(app.getPackageName())) {
					// another app's service: not run here
				} else if (QUPService.class.getName().equals(component.getClassName())
						&& intent.getExtras() != null) {
					service.withIntent(intent).startCommand(0, ++startId);
				} else if (IntentService.class.isAssignableFrom(type(component))) {
					// An IntentService handles the intent it was started with, then stops.
					Robolectric.buildIntentService(type(component).asSubclass(IntentService.class), intent)
							.create().handleIntent().destroy();
				}
				changed = true;
			}
			while ((intent = system.getNextStartedActivity()) != null) {
				open(intent);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					close(i);
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	/** Intents for other apps' screens (dialer, share sheet, settings...), which this host only records. */
	public final List<Intent> elsewhere = new ArrayList<>();

	private void open(Intent intent) {
		ComponentName component = intent.getComponent();
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			grant(top(), intent);
			return;
		}
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("AppHost: for another app: " + intent);
			elsewhere.add(intent);
			return;
		}
		Class<? extends Activity> type = type(component).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() != type) {
					continue;
				}
				if (!singleTop(component, intent)) {
					while (stack.size() > i) {
						close(stack.size() - 1);
					}
				} else if (i < stack.size() - 1) {
					// A singleTop screen stays and gets the intent; the screens above it go, the top
					// one last, which brings it to the front again.
					stack.get(i).newIntent(intent);
					while (stack.size() > i + 1) {
						close(i + 1);
					}
					return;
				}
				break;
			}
			below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		}
		if (below != null && below.get().getClass() == type && singleTop(component, intent)) {
			// A singleTop screen already on top gets the intent instead of a new instance.
			below.pause().newIntent(intent).resume();
			return;
		}
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent);
		// A screen started for a result knows its caller (getCallingActivity).
		ShadowActivity.IntentForResult forResult = below == null ? null : shadowOf(below.get()).getNextStartedActivityForResult();
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			shadowOf(opened.get()).setCallingActivity(below.get().getComponentName());
		}
		stack.add(opened.setup());
		reportTask();
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	private boolean singleTop(ComponentName component, Intent intent) {
		try {
			return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<?> type(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The person taps Allow on the permission dialog; its answer goes back as the dialog's result,
	 * through the activity's own result dispatch, which ends its request before the callback.
	 */
	private void grant(Activity requester, Intent request) {
		ActivityController<? extends Activity> covered = stack.get(stack.size() - 1);
		covered.pause();
		String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		system.grantPermissions(permissions);
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
		shadowOf(requester).receiveResult(request, Activity.RESULT_OK, answer);
		covered.resume();
	}

	/**
	 * The device's media store as far as its scan of a file goes (Android asks it when an app of
	 * SDK 29 or older sends a file:// EXTRA_OUTPUT): the file gets a content URI, whose entry gives
	 * the file's path (its "_data").
	 */
	public static class MediaProvider extends ContentProvider {
		private final List<File> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (!"scan_file".equals(method)) {
				return super.call(method, arg, extras);
			}
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", files.size()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor entry = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			entry.addRow(new Object[] {files.get((int) ContentUris.parseId(uri) - 1).getPath()});
			return entry;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private void close(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		Activity activity = controller.get();
		boolean wasTop = index == stack.size();
		if (wasTop && !finishedOnResult.remove(activity)) {
			controller.pause().stop();
		}
		controller.destroy();
		reportTask();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
			try {
				shadowOf(caller.get()).receiveResult(activity.getIntent(),
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			} catch (RuntimeException notForResult) {
				// it was not started for a result
			}
			if (caller.get().isFinishing()) {
				// It finished on the result: it goes without coming to the front again.
				finishedOnResult.add(caller.get());
			} else {
				caller.restart().resume();
			}
		}
	}

	private final List<Activity> finishedOnResult = new ArrayList<>();

	/** The running task the system reports (ActivityManager.getRunningTasks): the app's, its top screen on top. */
	private void reportTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = stack.isEmpty() ? null : top().getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(stack.isEmpty() ? Collections.emptyList() : Collections.singletonList(task));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
