/*
 * Runs one of three searches, chosen by the "search" intent extra. For the stranger tag it
 * requests users page by page from CommonConstant.searchUsers through GetData, and uHandler parses
 * the JSON into totalList behind SearchUserAdapter. For the friend tag a single-thread executor
 * queries CacheFriendInfoHelper, and friendHandler appends the rows to mList behind
 * FriendListNewAdapter on the main thread. Any other tag searches tags on each keystroke, and
 * mHandler turns the JSON into maps for AddTagAdapter, marking those the profile already has.
 * GeneralScrollViewListener loads further pages when the list rests at its end, and
 * RefreshReceiver marks liked users in totalList.
 */
package com.solrobex.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrobex.heartbeat.adapter.AddTagAdapter;
import com.solrobex.heartbeat.adapter.FriendListNewAdapter;
import com.solrobex.heartbeat.adapter.SearchUserAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.FriendNewInfo;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.SearchUserInfo;
import com.solrobex.heartbeat.bean.SugDataInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.interfaces.CallBackForTest;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.Progress;
import com.solrobex.heartbeat.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends BaseActivity implements OnClickListener {
    private Button btnSearch;
    private EditText etSearch;
    private ListView search_list;
    private RelativeLayout no_user;

    /**
     * Read only in tag mode, from the "profile" parcelable; mHandler compares its interests' ids
     * with each suggestion to flag ones the user already has.
     */
    private ProfileInfo profile;
    /**
     * Value of the "search" extra: STRANGER_TAG, FRIEND_TAG, or any other value for tag mode,
     * where "2" also makes a row tap return the chosen interest through callBack.
     */
    private String searchTag;
    /**
     * The what code the friend cache query posts, and the only one friendHandler acts on.
     */
    private static final int UPDATE_UI = 11;
    private static final String FRIEND_TAG = "searchFriend";
    private static final String STRANGER_TAG = "searchStranger";
    private static final String TAG = SearchActivity.class.getSimpleName();
    private ArrayList<SearchUserInfo> searchUserInfos;
    private TextView tv_title;
    private Progress mDialog;
    /**
     * 1-based page number for the stranger search; a new search starts again at 1.
     */
    private int page = 1;
    /**
     * Loading footer added before a follow-up page request and taken off by removeFootView when
     * that page's reply is handled.
     */
    private View moreFooterView;
    /**
     * Adapter index of the last visible data row, written by onScroll and compared with the
     * adapter's last index when scrolling stops.
     */
    private int lastCount;
    private AddTagAdapter adapter;
    private ArrayList<SugDataInfo> sugs;
    private TokenInfo info;
    /**
     * One map per suggestion with keys id, name, url, cname and, for ones the user already has,
     * has = "1". This instance is the one handed to AddTagAdapter in init; it is only cleared and
     * refilled, never reassigned.
     */
    private List<HashMap<String, String>> maps;
    private InterestHotInfo interestHotInfo;

    private RefreshReceiver mReceiver;
    /**
     * Must be set through setCallBack before a row is tapped in tag mode "2", since that click
     * handler calls it directly.
     */
    static CallBackForTest callBack;
    private CacheFriendInfoHelper cacheFriendInfoHelper;
    private SearchUserAdapter searchUserAdapter;
    /**
     * Every stranger page loaded for the current query; cleared by a new search and updated by
     * RefreshReceiver when a like broadcast arrives.
     */
    private ArrayList<SearchUserInfo> totalList = new ArrayList<SearchUserInfo>();
    private GeneralScrollViewListener generalScrollViewListener;

    /**
     * Every friend page loaded for the current query; only friendHandler appends to it, so it is
     * only changed on the main thread.
     */
    private ArrayList<FriendNewInfo> mList = new ArrayList<FriendNewInfo>();
    private FriendListNewAdapter searchFriendAdapter;

    /**
     * Handles GetData replies for tag mode: what 1 carries the suggestion JSON array, what 0
     * carries text shown as a toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {

                    maps.clear();
                    String data = msg.obj.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SugDataInfo>>() {
                    }.getType();
                    sugs = gson.fromJson(data, type);
                    // Each suggestion becomes a map; the nested scan over every interest group's
                    // data sets has when an id matches. The break ends only the current group's
                    // scan, so later groups are still checked but can only set the same value.
                    for (int i = 0; i < sugs.size(); i++) {
                        String sugId = sugs.get(i).getId();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", sugs.get(i).getId());
                        map.put("name", sugs.get(i).getName());
                        map.put("url", sugs.get(i).getUrl());
                        map.put("cname", sugs.get(i).getCname());

                        if (profile != null && profile.getInterests() != null) {
                            for (int j = 0; j < profile.getInterests().size(); j++) {
                                for (int k = 0; k < profile.getInterests().get(j)
                                        .getData().size(); k++) {
                                    String dataId = profile.getInterests().get(j).getData()
                                            .get(k).getId();
                                    if (sugId.equals(dataId)) {
                                        map.put("has", "1");
                                        break;
                                    }
                                }
                            }
                        }

                        maps.add(map);
                    }

                    // Only in tag mode "2" does a row tap rebuild an InterestHotInfo from that
                    // row's map, pass it to callBack and close the screen.
                    if ("2".equals(searchTag)) {
                        search_list
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        interestHotInfo = new InterestHotInfo();
                                        HashMap<String, String> map = maps.get(position);
                                        interestHotInfo.setName(map.get("name"));
                                        interestHotInfo.setInterest_id(map.get("id"));
                                        interestHotInfo.setUrl(map.get("url"));
                                        callBack.getInterLabel(interestHotInfo);
                                        finish();
                                    }
                                });
                    }

                    // adapter was built over maps in init, so notifying it shows the refilled
                    // suggestions.
                    adapter.notifyDataSetChanged();
                }
                break;

                case 0: {
                    Toast.makeText(SearchActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            super.handleMessage(msg);
        }

        ;
    };
    /**
     * Offset into the friend cache for the next query: 0 on a new search, then 10, 20 and so on,
     * one step of 10 per extra page.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        init();
    }

    /**
     * Looks up views, so it has to run after setContentView; the receiver registered here on the
     * application context is unregistered in onDestroy.
     */
    private void init() {
        maps = new ArrayList<HashMap<String, String>>();
        AppApplication app = (AppApplication) getApplication();
        info = app.info;
        mReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("com.solrobex.heartbeat.search.user");
        getApplicationContext().registerReceiver(mReceiver, filter);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        tv_title = (TextView) findViewById(R.id.tv_title);
        etSearch = (EditText) findViewById(R.id.etSearch);
        search_list = (ListView) findViewById(R.id.search_list);
        no_user = (RelativeLayout) findViewById(R.id.no_user);
        btnSearch.setOnClickListener(this);
        moreFooterView = LayoutInflater.from(this).inflate(R.layout.more_last, null);
        etSearch.setFocusableInTouchMode(true);

        // searchTag decides which listeners and adapter are set up below; when it is empty none
        // are, and the text watcher does nothing either.
        searchTag = getIntent().getStringExtra("search");

        if (!TextUtils.isEmpty(searchTag)) {
            if (STRANGER_TAG.equals(searchTag)) {
                etSearch.setHint(getResources().getString(R.string.searchuser_hint));
                tv_title.setVisibility(View.VISIBLE);
                addScrollListener();
                search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(SearchActivity.this, OtherProfileActivity.class);
                        Bundle bundle = new Bundle();
                        // position - 1 skips the empty header view that addScrollListener puts at
                        // list position 0.
                        SearchUserInfo searchUserInfo = (SearchUserInfo) searchUserAdapter.getItem(position - 1);


                        if (searchUserInfo != null) {
                            bundle.putString("userId", searchUserInfo.getUser_id());

                            // Users who like each other open as already added; anyone else opens
                            // with an apply flag and added set to false.
                            if (searchUserInfo.isBothLike()) {

                                bundle.putBoolean("added", true);
                            } else {
                                bundle.putString("apply", "apply");
                                bundle.putBoolean("added", false);

                            }


                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    }
                });
            } else if (FRIEND_TAG.equals(searchTag)) {
                etSearch.setHint(getResources().getString(R.string.searchfriend_hint));
                addScrollListener();
                search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(SearchActivity.this, OtherProfileActivity.class);
                        Bundle bundle = new Bundle();
                        FriendNewInfo friend = (FriendNewInfo) searchFriendAdapter.getItem(position - 1);
                        if (friend != null) {
                            bundle.putString("userId", friend.getUser_id());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Tag mode is the only one that creates adapter, and a non-null adapter is how
                // onClick and onKeyDown recognize this mode.
                profile = getIntent().getExtras().getParcelable("profile");
                adapter = new AddTagAdapter(this, maps, searchTag);
                search_list.setAdapter(adapter);
            }
        }

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchname = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(searchTag)) {
                    //搜索用户的，和搜索朋友
                    if (STRANGER_TAG.equals(searchTag) || FRIEND_TAG.equals(searchTag)) {
                        // Typing here only switches the button label between search and cancel;
                        // onClick reads that label to choose between searching and closing.
                        if (s != null && s.length() > 0) {

                            btnSearch
                                    .setText(getResources().getString(R.string.search));
                        } else {
                            btnSearch
                                    .setText(getResources().getString(R.string.cancel));
                        }

                    } else {
                        // Tag mode sends a request on every non-empty change, using the trimmed
                        // text as the query.
                        if (s != null && s.length() > 0) {
                            getSearchResult(searchname);
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void addScrollListener() {
        // The empty header takes list position 0, which is why both click listeners subtract one
        // and onScroll subtracts an extra one.
        search_list.addHeaderView(new View(this));
        generalScrollViewListener = new GeneralScrollViewListener();
        search_list.setOnScrollListener(generalScrollViewListener);
    }

    /**
     * 动态修改兴趣库
     */
    public static void setCallBack(CallBackForTest call) {
        callBack = call;
    }

    private void getSearchResult(String q) {
        // Nothing is sent without a token and user id; the query is URL-encoded, and the reply
        // arrives on mHandler.
        if (info != null && info.getToken() != null
                && info.getUserId() != null) {
            String url = CommonConstant.search + "?user_id=" + info.getUserId()
                    + "&token=" + info.getToken() + "&name=" + Uri.encode(q)
                    + "&platform=2&v=3.2";

            GetData sug = new GetData(url, mHandler);
            sug.getDataInfo();
        }
    }

    /**
     * 移除footview
     */
    private void removeFootView() {
        // moreFooterView is the only footer this list is ever given, so any footer present is that
        // one.
        if (search_list.getFooterViewsCount() > 0) {
            search_list.removeFooterView(moreFooterView);
        }
    }

    private void getSearchUsers(String q) {
        // The footer marks follow-up pages only; the first page is shown only through the progress
        // dialog opened in onClick.
        if (page > 1) {
            search_list.addFooterView(moreFooterView);
        }
        if (info != null && info.getToken() != null
                && info.getUserId() != null) {
            // page is sent as the 1-based page number, and the reply goes to uHandler.
            String url = CommonConstant.searchUsers + "?user_id=" + info.getUserId()
                    + "&token=" + info.getToken() + "&userinfo=" + Uri.encode(q)
                    + "&platform=2&v=3.2&page=" + page;
            GetData sug = new GetData(url, uHandler);
            sug.getDataInfo();
        }

    }

    private void getSearchFriends(String q) {
        // from is 10 or more only for a follow-up page, so only then is the loading footer shown.
        if (from >= 10) {
            search_list.addFooterView(moreFooterView);
        }
        cacheFriendInfoHelper = CacheFriendInfoHelper.getInstance(this);

        // The cache query runs off the main thread and must not touch views, so its result is
        // posted to friendHandler instead.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final String friendName = q;


        executorService.execute(new Runnable() {

            @Override
            public void run() {
                String userId;
                try {
                    if (info != null && info.getUserId() != null) {
                        userId = info.getUserId();
                    } else {
                        // Without a user id in the app's token, the cached token is loaded and
                        // kept in info for later calls too.
                        CacheTokenHelper cacheTokenHelper = CacheTokenHelper.getInstance(SearchActivity.this);
                        info = cacheTokenHelper.selectTable();
                        userId = info.getUserId();
                    }

                    if (userId != null) {
                        // The results go to friendHandler, which appends them to mList on the main
                        // thread, where the list reads and clears it.
                        List<FriendNewInfo> friendNewInfos = cacheFriendInfoHelper.queryPageFriend(userId, friendName, from, 10);

                        friendHandler.obtainMessage(UPDATE_UI, friendNewInfos).sendToTarget();

                    }
                } catch (Exception e) {
                    // Exceptions are only printed, and no message is posted for them.
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;


        // Back is consumed here: in tag mode the added suggestions go to the application first,
        // then the screen closes and true is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter != null) {
                AppApplication app = (AppApplication) getApplication();
                app.addSugs = adapter.getAddSugs();
            }
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch: {

                // In tag mode the button always saves the added suggestions to the application and
                // closes the screen.
                if (adapter != null) {
                    AppApplication app = (AppApplication) getApplication();
                    app.addSugs = adapter.getAddSugs();
                    finish();
                } else {
                    // The label set by the text watcher decides the action: cancel closes, search
                    // starts a new query.
                    if (btnSearch.getText()
                            .equals(getResources().getString(R.string.cancel))) {
                        finish();
                    } else {
// 搜索用户
                        mDialog = new Progress(this, getResources().getString(R.string.progress_tips));
                        mDialog.showDialog();
                        String q = etSearch.getText().toString().trim();
                        if (searchTag != null) {
                            if (STRANGER_TAG.equals(searchTag)) {

                                // A new stranger search empties the loaded users, drops the
                                // adapter and returns to page 1, so uHandler builds a fresh
                                // adapter for the first reply.
                                if (totalList != null) {

                                    totalList.clear();
                                }

                                searchUserAdapter = null;
                                page = 1;
                                getSearchUsers(q);

                            } else if (FRIEND_TAG.equals(searchTag)) {
                                // A new friend search likewise clears mList, drops its adapter and
                                // restarts at offset 0.
                                if (mList != null) {
                                    mList.clear();
                                }
                                searchFriendAdapter = null;
                                from = 0;
                                getSearchFriends(q);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init, done on the same application context.
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * For the search.user action, with a network available, sets isLike on each totalList entry
     * whose user id equals the userId extra, then refreshes the stranger adapter if one exists.
     */
    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.solrobex.heartbeat.search.user")) {
                if (validateInternet()) {
                    String userId = intent.getStringExtra("userId");
                    if (!StringUtils.isEmpty(userId)) {
                        for (int i = 0; i < totalList.size(); i++) {
                            if (userId.equals(totalList.get(i).getUser_id())) {
                                totalList.get(i).setIsLike(true);
                            }
                        }
                        if (searchUserAdapter != null) {
                            searchUserAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    showNetWorkDialog();
                }
            }
        }
    }

    /**
     * Handles GetData replies for stranger search: what 1 carries a JSON array of users, what 0
     * text for a toast; both close the progress dialog.
     */
    Handler uHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    mDialog.dismissDialog();
                    removeFootView();
                    String data = msg.obj.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SearchUserInfo>>() {
                    }.getType();
                    searchUserInfos = gson.fromJson(data, type);
                    // A non-empty page is appended to totalList; the adapter is created once per
                    // search and only notified for later pages.
                    if (searchUserInfos != null && searchUserInfos.size() > 0) {
                        search_list.setVisibility(View.VISIBLE);
                        no_user.setVisibility(View.GONE);
                        totalList.addAll(searchUserInfos);
                        if (searchUserAdapter == null) {
                            searchUserAdapter = new SearchUserAdapter(SearchActivity.this, totalList, info);
                            search_list.setAdapter(searchUserAdapter);
                        } else {
                            searchUserAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply on page 1 shows the no-user view; on a later page the
                        // loaded list stays and a no-more-data toast appears.
                        if (page == 1) {
                            search_list.setVisibility(View.GONE);
                            no_user.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 0:
                    mDialog.dismissDialog();
                    Toast.makeText(SearchActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

        ;
    };
    Handler friendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    if (msg.obj != null) { // null when the cache query failed
                        mList.addAll((List<FriendNewInfo>) msg.obj);
                    }
                    mDialog.dismissDialog();
                    removeFootView();
                    // mList holds every loaded page, so this branch is skipped only when nothing
                    // has been found. page is never raised in friend mode, so an empty result
                    // shows the no-user view.
                    if (mList != null && mList.size() > 0) {
                        search_list.setVisibility(View.VISIBLE);
                        no_user.setVisibility(View.GONE);
                        if (searchFriendAdapter == null) {
                            searchFriendAdapter = new FriendListNewAdapter(SearchActivity.this, mList);
                            search_list.setAdapter(searchFriendAdapter);
                        } else {
                            searchFriendAdapter.notifyDataSetChanged();
                        }

                    } else {
                        if (page == 1) {
                            search_list.setVisibility(View.GONE);
                            no_user.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Loads the next page when scrolling stops at the last data row with at least 10 rows loaded;
     * stranger pages raise page by one, friend pages raise from by 10.
     */
    public class GeneralScrollViewListener implements AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With 10 users and no footer, rows are header plus 10; if positions 0 to 10 are
            // visible, onScroll gives lastCount = 0 + 11 - 2 = 9, which equals getCount() - 1, so
            // once idle page goes from 1 to 2.
            if (searchUserAdapter != null && searchUserAdapter.getCount() >= 10 && lastCount == searchUserAdapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                page++;
                getSearchUsers(etSearch.getText().toString().trim());

            }
            if (searchFriendAdapter != null && searchFriendAdapter.getCount() >= 10 && lastCount == searchFriendAdapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                // Steps of 10 match the page size of 10 passed with from to the cache query.
                from += 10;
                getSearchFriends(etSearch.getText().toString().trim());

            }

        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (search_list.getFooterViewsCount() > 0) {
                // With a footer present only one is subtracted; without one, two are: one for the
                // zero-based index and one for the header.
                lastCount = (firstVisibleItem + visibleItemCount) - 1;
            } else {
                lastCount = (firstVisibleItem + visibleItemCount) - 2;
            }
        }

    }
}
