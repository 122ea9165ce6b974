/*
 * Uncaught-exception handler that prints the stack trace and calls
 * BaseActivity.disableNetworkReceiver with the stored context. It then passes the exception on to
 * the default handler that was in place when this object was built.
 */
package com.daldevel.crash;

import android.content.Context;

import com.daldevel.BaseActivity;

public class CrashHandler implements
        Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context = null;
    BaseActivity baseActivity;

    public CrashHandler(Context context)
    {
        this.context = context;
        // Captured at construction, so the handler installed at that moment is the one that gets
        // the exception after the cleanup in uncaughtException.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        baseActivity = new BaseActivity();
    }


    public CrashHandler(Context context, String path)
    {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        exception.printStackTrace();

        BaseActivity.disableNetworkReceiver(context);
        defaultHandler.uncaughtException(thread, exception);


    }

}
