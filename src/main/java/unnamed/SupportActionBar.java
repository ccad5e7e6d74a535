package unnamed;

import android.support.v7.app.ActionBar;

/**
 * The action bar that BaseEditActivity makes of its Toolbar.
 */
public class SupportActionBar {
    private final ActionBar actionBar;

    SupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
