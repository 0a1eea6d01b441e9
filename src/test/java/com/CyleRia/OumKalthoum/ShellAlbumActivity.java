package com.CyleRia.OumKalthoum;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * An album screen reduced to the shell calls that Audio94035 makes, in the same places, until
 * Audio94035 joins the build.
 */
public class ShellAlbumActivity extends SherlockListActivity {
    private static final HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    int themeIndex = -1;
    ShareActionProvider shareActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        stub.setLayoutResource(R.layout.music_controls);
        stub.setInflatedId(-1);
        stub.inflate();
        themeIndex = ActionBarHelper.themeIndexFor(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.configureActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        ActionBarHelper.applyActionBarTheme(this, ab, themeIndex);
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 0 ? AboutDialogHelper.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        shareActionProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex)));
        shareActionProvider.setShareIntent(shareIntent);
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
