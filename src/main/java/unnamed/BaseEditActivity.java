/*
 * Gives a plain Activity appcompat behaviour by routing its lifecycle, content view, menu inflater
 * and action bar through one AppCompatDelegate. Each lifecycle override calls the delegate at the
 * point it expects: the view factory and the delegate's onCreate come before the framework's
 * onCreate, and the rest come after super. The class also offers a runtime-permission helper that
 * shows a rationale dialog first when the system asks for one.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;

/**
 * An activity whose Toolbar is its action bar, through appcompat's AppCompatDelegate: the options
 * menu shows on the Toolbar, and its items and navigation icon (as android.R.id.home) reach
 * onOptionsItemSelected.
 */
public class BaseEditActivity extends Activity {
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        // Created on first use so that every caller shares one delegate; the null argument
        // supplies no AppCompatCallback.
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate, so that inflation produces
        // appcompat's widget versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout goes into the delegate's decor, which holds the action bar, rather than
        // straight into the window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /** The Toolbar's action bar, or null without one. */
    public SupportActionBar getSupportActionBar() {
        ActionBar actionBar = getDelegate().getSupportActionBar();
        // Each call wraps the bar in a new SupportActionBar.
        return actionBar == null ? null : new SupportActionBar(actionBar);
    }

    /**
     * Asks for a runtime permission, first showing the rationale where Android says it should be
     * shown.
     */
    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // The rationale should show only after an earlier denial without "don't ask again". Here
        // the request waits for OK, and dismissing the dialog makes none; the answer reaches
        // onRequestPermissionsResult with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseEditActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
