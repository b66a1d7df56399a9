/*
 * Hosts the four top tabs. It swaps their fragments into one FrameLayout by calling
 * MyFragmentPageAdapter's PagerAdapter methods directly, with no ViewPager. The panel is given
 * this activity through initiateFooterPanel, and onTopperPanelClicked is public. Tab 0 is shown
 * first; then a push "page" extra can select another tab through the panel. Last, an upgrade
 * notice saved in the "sharefile" preferences is shown when it names a newer version code.
 */
package com.solrobex.heartbeat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solrobex.heartbeat.activitycontroller.LayoutController;
import com.solrobex.heartbeat.activitycontroller.LayoutFactory;
import com.solrobex.heartbeat.adapter.MyFragmentPageAdapter;
import com.solrobex.heartbeat.fragment.FgFriend;
import com.solrobex.heartbeat.fragment.FgProfile;
import com.solrobex.heartbeat.fragment.FgRecommend;
import com.solrobex.heartbeat.fragment.FgSetting;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.TopperNavigationPanel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 主界面：顶部四个标签（推荐、好友、我的、设置），推送的"page"打开对应标签，有新版本时显示升级提示
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The panel's tab views, by tab index.
	 */
	private static final int[] TABS = { R.id.top_recommend_layout, R.id.top_friend_layout,
			R.id.top_mine_layout, R.id.top_setting_layout };
	private TopperNavigationPanel topperPanel;
	private FrameLayout container;
	private MyFragmentPageAdapter adapter;
	private Fragment current;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		container = (FrameLayout) findViewById(R.id.frame_main_container);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(FgRecommend.newInstance(0));
		fragments.add(FgFriend.newInstance(1));
		fragments.add(FgProfile.newInstance(2));
		fragments.add(FgSetting.newInstance(3));
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
		topperPanel = (TopperNavigationPanel) findViewById(R.id.topper_panel);
		topperPanel.initiateFooterPanel(this);
		// Showing tab 0 first sets current before a push extra asks the panel for another tab.
		onTopperPanelClicked(0);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("page") != null) {
			UtilLog.e(TAG, "push type = " + bundle.getString("type") + " userId = " + bundle.getString("userId"));
			// The page is the tab index. For example, "1" selects TABS[1], the friends tab, and a
			// page of 4 or more is ignored.
			int page = Integer.parseInt(bundle.getString("page"));
			if (page < TABS.length) {
				topperPanel.setChoice(TABS[page]);
			}
		}
		showUpgrade();
	}

	/**
	 * Shows the tab of the given index (0 recommend, 1 friends, 2 mine, 3 settings); -1 is ignored.
	 */
	public void onTopperPanelClicked(int index) {
		// On the first call current is null, so index 0 gets through even though currentIndex
		// already defaults to 0. After that, a click on the tab already shown does nothing.
		if (index < 0 || (current != null && index == currentIndex)) {
			return;
		}
		// The calls follow the PagerAdapter order: instantiate the new item, destroy the old one,
		// mark the new one primary, then finishUpdate.
		Fragment fragment = (Fragment) adapter.instantiateItem(container, index);
		if (current != null) {
			adapter.destroyItem(container, currentIndex, current);
		}
		adapter.setPrimaryItem(container, index, fragment);
		adapter.finishUpdate(container);
		current = fragment;
		currentIndex = index;
	}

	/**
	 * 欢迎页保存的版本信息（"upgrade"）比当前版本新时显示升级提示
	 */
	private void showUpgrade() {
		// When nothing is saved, the "" default makes new JSONObject throw. That exception, like a
		// missing key, lands in the catch below and only logs.
		String upgrade = getSharedPreferences("sharefile", MODE_PRIVATE).getString("upgrade", "");
		try {
			JSONObject js = new JSONObject(upgrade);
			// The version is compared as a number. A saved "42" against a VERSION_CODE of 40 shows
			// the notice with its url, content and version.
			if (Integer.parseInt(js.getString("version")) > BuildConfig.VERSION_CODE) {
				LayoutController controller = new LayoutController(
						(RelativeLayout) findViewById(R.id.mainLayoutView), this);
				controller.showLayout(LayoutFactory.RelativeLayoutEnum.UpgradeLayout,
						js.getString("url"), js.getString("content"), js.getString("version"));
			}
		} catch (JSONException e) {
			UtilLog.e(TAG, "no upgrade info: " + e.getMessage());
		}
	}
}
