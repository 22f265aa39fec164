/*
 * Base activity that keeps a scaled xdpi in its display metrics, reapplies window UI flags on each
 * resume, and makes onStop and onDestroy final so that each one calls its onStopped or onDestroyed
 * hook at most once per cycle. The execStoped and execDestroyed flags provide that guard.
 */
package com.drarelin.market.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

public class BaseActivity extends Activity
{

    private static final String TAG = "BaseActivity";

    public boolean actRestarted;
    public boolean execDestroyed;
    public boolean execStoped;

    @androidx.annotation.NonNull
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // xdpi follows the screen height: a heightPixels of 1080 gives 72, and 2160 gives 144.
        resources.getDisplayMetrics().xdpi = resources.getDisplayMetrics().heightPixels * 72.0f / 1080;
        return resources;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        actRestarted = false;
    }

    public final void onDestroy()
    {
        super.onDestroy();
        if (!execDestroyed)
        {
            execDestroyed = true;
            onDestroyed();
        }
    }

    public void onDestroyed()
    {
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        this.getWindow().getDecorView().setSystemUiVisibility(4102);
    }

    public void onStart()
    {
        super.onStart();
        // Cleared on each start so the next stop runs onStopped again; execDestroyed is never
        // cleared, so onDestroyed runs once per instance.
        execStoped = false;
    }

    public final void onStop()
    {
        super.onStop();
        if (!execStoped)
        {
            execStoped = true;
            onStopped();
        }
    }

    public void onStopped()
    {
    }
}
