/*
 * Shows toasts and dialogs from any thread by routing each call through runOnMain. Every dialog
 * passes through show, which dismisses the one held in sDialog before keeping and showing the new
 * one. The static slot therefore holds the latest dialog shown here, or null after closeMessage.
 * Button callbacks are wrapped by click, so a null Listener gives a button that only closes the
 * dialog.
 */
package com.mivitra.taxi.client.core.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mivitra.taxi.R;

/**
 * Toasts and dialogs. At most one dialog is shown at a time: showing another, or closeMessage,
 * dismisses the current one. Callable from any thread; the work runs on the main thread.
 */
public class Messages {

    public interface Listener {
        void onClick();
    }

    /**
     * Bound to the main looper, so runnables posted from worker threads run on the thread where
     * views may be touched.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside runnables that runOnMain executes on the main thread, which
     * keeps all access on one thread.
     */
    private static Dialog sDialog;

    private static void runOnMain(Runnable r) {
        // On the main thread the work runs at once, so the dialog is already showing when the call
        // returns; from other threads it runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }

    private static void show(final Dialog dialog) {
        // Closing first keeps one dialog on screen; a dialog the user already dismissed is just
        // forgotten, because isShowing is false for it.
        closeCurrent();
        sDialog = dialog;
        dialog.show();
    }

    private static void closeCurrent() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    /**
     * A null listener makes a button that only dismisses, since an AlertDialog closes itself after
     * any button click.
     */
    private static DialogInterface.OnClickListener click(final Listener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    /**
     * Dialogs built from this and shown by the caller are not kept in sDialog, so showing or
     * closing dialogs here does not dismiss them.
     */
    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showToast(final Context context, final int resId, final boolean isLong) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final Context context, final String message, final boolean isLong) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showProgress(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = new ProgressDialog(context);
                // Not cancelable, so back does not close it; it goes away only through
                // closeMessage or the next dialog shown here.
                dialog.setCancelable(false);
                show(dialog);
            }
        });
    }

    public static void closeMessage() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeCurrent();
            }
        });
    }

    /**
     * Asks to turn location on; OK opens the location settings.
     */
    public static void showGPSRequire(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancel gets no listener and only dismisses; the settings screen is opened from
                // the dialog's own context.
                show(getBuilder(context).setMessage(R.string.messages_gps_require)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).create());
            }
        });
    }

    public static void showMessage(Context context, int resId) {
        // The string is resolved on the caller's thread, before the hop to the main thread.
        showMessage(context, context.getString(resId), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, int resId, Listener listener) {
        showMessage(context, context.getString(resId), listener);
    }

    /**
     * With a listener the dialog can only be left through OK, which calls it.
     */
    public static void showMessage(final Context context, final String message, final Listener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(getBuilder(context).setMessage(message).setCancelable(listener == null)
                        .setPositiveButton(android.R.string.ok, click(listener)).create());
            }
        });
    }

    public static void showMessage(final Context context, final View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // OK has no listener, so it only closes the dialog around the given view.
                show(getBuilder(context).setView(view).setPositiveButton(android.R.string.ok, null).create());
            }
        });
    }

    public static void showMessageConfirm(Context context, int resId, Listener listener) {
        showMessageConfirm(context, context.getString(resId), listener);
    }

    public static void showMessageConfirm(final Context context, final String message, final Listener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only OK runs the listener; Cancel or back close the dialog without calling it.
                show(getBuilder(context).setMessage(message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, click(listener)).create());
            }
        });
    }

    public static void showMessageConfirm(Context context, View view, Listener listener) {
        // Fills in the platform Cancel and OK labels for the general view overload below.
        showMessageConfirm(context, view, android.R.string.cancel, android.R.string.ok, listener);
    }

    public static void showMessageConfirm(final Context context, final View view, final int negative, final int positive, final Listener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(getBuilder(context).setView(view)
                        .setNegativeButton(negative, null)
                        .setPositiveButton(positive, click(listener)).create());
            }
        });
    }

    /**
     * Neither button can be skipped: the dialog is not cancelable.
     */
    public static void showMessageConfirm(final Context context, final int resId, final int negative, final int positive,
                                          final Listener onNegative, final Listener onPositive) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Each button has its own listener, and either may be null so that the button only
                // closes the dialog.
                show(getBuilder(context).setMessage(resId).setCancelable(false)
                        .setNegativeButton(negative, click(onNegative))
                        .setPositiveButton(positive, click(onPositive)).create());
            }
        });
    }
}
