/*
 * Settings screen that shows three fixed entries (change password, change SMS PIN and forgot SMS
 * PIN) in a single-column RecyclerView through SettingsAdapter, and hides the layout's ListView.
 * Back goes to HomePage rather than to the previous screen in the stack.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.crash.CrashHandler;
import com.daldevel.adapter.SettingsAdapter;
import com.daldevel.model.MenuEntry;

import java.util.ArrayList;

public class settingList extends BaseActivity {
	String changeSmsPinLabel,changePwdLabel,forgetSmsPinLabel;
	ListView listView;

	ArrayList<MenuEntry> items;
	MenuEntry rowItem;
	private RecyclerView recyclerView;

	@Override
	public void onBackPressed() {
		// finish() comes first so this screen leaves the stack. CLEAR_TOP then reuses an existing
		// HomePage and clears anything above it, and "backpage" tells it the user came back.
		finish();
		Intent intent = new Intent(settingList.this, HomePage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("backpage", "home");
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);
		// The instanceof check installs CrashHandler only once, so reopening this screen does not
		// replace an already installed handler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
        setupToolbar();
		showTitle(getResources().getString(R.string.setting));
		changeSmsPinLabel = getResources().getString(R.string.txt_changesmspin);
		changePwdLabel = getResources().getString(R.string.txt_changepwd);
		forgetSmsPinLabel = getResources().getString(R.string.forgetsmspin);

		recyclerView=(RecyclerView)findViewById(R.id.list_setting);
		recyclerView.setVisibility(View.VISIBLE);
		 listView = (ListView) findViewById(R.id.settinglist);
		 listView.setVisibility(View.GONE);
		items = new ArrayList<>();

		// Each entry starts with id 0 and an empty string. Its title and icon are then set, with
		// the icon given as a drawable name. The order of add() sets the display order.
		rowItem = new MenuEntry(0, "");
		rowItem.setTitle(changePwdLabel);
		rowItem.setIcon("ic_change_pwd");

		items.add(rowItem);

		rowItem = new MenuEntry(0, "");
		rowItem.setTitle(changeSmsPinLabel);
		rowItem.setIcon("ic_addres");

		items.add(rowItem);

		rowItem = new MenuEntry(0, "");
		rowItem.setTitle(forgetSmsPinLabel);
		rowItem.setIcon("ic_smspin");

		items.add(rowItem);



		SettingsAdapter settingsAdapter=new SettingsAdapter(this,items);
		// A span count of 1 lays the grid out as a single column.
		recyclerView.setLayoutManager(new GridLayoutManager(this,1));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(settingsAdapter);
	}

}
