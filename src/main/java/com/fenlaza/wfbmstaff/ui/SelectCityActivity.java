/*
 * Copies the city names from the shared list into an array once in onCreate and shows them through
 * an ArrayAdapter. A tap hands back that array's entry and closes the screen, while the back
 * button closes without setting a result, so the caller gets the default canceled result.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

/**
 * 选择城市: the cities of the region database (MainConfig.cityList). A tap returns RESULT_OK with
 * the city name as the "city" extra.
 */
public class SelectCityActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same status-bar setup as the other screens: skipped for "sys_emui", platform flags on M
		// and later, otherwise the Flyme helper and then the MIUI one.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.selectcity_layout);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		// A snapshot: changes to cityList after this point do not reach the list, and an empty
		// cityList gives an empty screen.
		final String[] cities = new String[MainConfig.cityList.size()];
		for (int i = 0; i < cities.length; i++)
			cities[i] = MainConfig.cityList.get(i).getName();
		ListView listview = (ListView) findViewById(R.id.selectcity_listview);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.select_popwindow_item_layout, cities));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter shows, so the name returned is the
				// row that was tapped.
				setResult(RESULT_OK, new Intent().putExtra("city", cities[position]));
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.last_step_btn)
			finish();
	}
}
