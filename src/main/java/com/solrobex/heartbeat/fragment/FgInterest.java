/*
 * Shows a grid of interest items passed in under the "HOTS" argument and lets the user toggle each
 * one in a cached database table. The activity from onAttach is used in onCreate to open the
 * helper and load the stored selection into addHots. A tap checks the database by id, then inserts
 * or deletes the row, broadcasts a change and reloads addHots from the table. The tile then shows
 * a checked marker or its own picture again.
 */
package com.solrobex.heartbeat.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.adapter.GridViewAdapter;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

public class FgInterest extends Fragment {

    // 容器Activity
    private Activity activity;
    // 声明ImageLoader对象
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    // 网格视图
    private GridView gridView;
    // 我的兴趣数据
    private ArrayList<Parcelable> hots;
    // 自定义适配器
    private GridViewAdapter adapter;
    // 声明缓存数据库帮助类
    private CacheInterestInfoHelper helper;
    // 存储点的兴趣数据
    private ArrayList<Parcelable> addHots;

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreate runs, because onCreate needs it for the database helper and for
        // broadcasts.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 取出Bundle对象
        Bundle bundle = getArguments();
        // 取出数据
        hots = bundle != null ? bundle.<Parcelable> getParcelableArrayList("HOTS") : null;
        // 访问数据库
        helper = CacheInterestInfoHelper.getInstance(activity);
        // 查询表数据
        addHots = helper.selectTable();
        // Listeners are told about an existing stored selection only when the table already holds
        // rows.
        if (addHots.size() > 0) {
            // 发送广播
            sendBroadcast();
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_interest, container, false);
        // 查找控件
        gridView = (GridView) view.findViewById(R.id.gridview);

        // 初始化选项
        options = Options.getOptions();
        // 设置适配器
        adapter = new GridViewAdapter(activity, hots);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InterestHotInfo hot = (InterestHotInfo) parent.getAdapter().getItem(position);
                RoundAngleImageView ri = (RoundAngleImageView) view.findViewById(R.id.img_interest_item);
                boolean isCheck = false;
                // The database, not addHots, decides whether this tap adds or removes the item.
                if (helper.isHave(hot.getId())) {
                    addHots.remove(hot);
                    helper.deleteHotById(hot.getId());
                } else {
                    addHots.add(hot);
                    helper.insertTable(hot);
                }
                // 发送广播
                sendBroadcast();

                // 更新addHots集合
                addHots = helper.selectTable();
                // Scans the freshly reloaded rows to find whether the tapped id is now stored;
                // isCheck starts false and flips once on the first match.
                for (int i = 0; i < addHots.size(); i++) {
                    InterestHotInfo info = (InterestHotInfo) addHots.get(i);
                    if (info.getId().equals(hot.getId())) {
                        isCheck = !isCheck;
                        break;
                    }
                }
                if (isCheck) {
                    ri.setImageResource(R.drawable.checked_on);
                } else {
                    // Unchecked tiles reload their original picture from the item's URL in place
                    // of the checked marker.
                    imageLoader.displayImage(hot.getUrl(), ri, options);
                }
            }
        });

        return view;
    }

    /**
     * 发送广播
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        // Receivers must register for exactly this action string to hear selection changes.
        intent.setAction("com.solrobex.heartbeat.AddHotsAction");
        activity.sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // “加入”数据清空
        addHots.clear();

        super.onDestroy();
    }
}
