package com.raldetia.irubibox;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.config.UiHelper;
import data.DownloadEntry;
import download.DownloadItem;
import download.DownloadProvider;
import download.ItemClickListener;

public class ListActivity extends AppCompatActivity implements ItemClickListener<DownloadItem> {

    List<DownloadItem> items = new ArrayList<>();
    DownloadListAdapter adapter;
    DownloadProvider downloadProvider;
    private RecyclerView recyclerView;


    private String userNameKey;
    private String stateAccountKey;
    private String stateDownloadKey;
    private String statePlayKey;
    private String loginStateKey;
    private String tokenKey;
    private String bodyKey;
    private String languageTitleKey;
    private String uf0Key;
    private String uf1Key;
    private String uf2Key;
    private String uf3Key;
    private String uf4Key;
    private String uf5Key;
    private String uf6Key;
    private String mmuKey;
    private String myIpKey;


    /**
     * Returns true when any element equals value. Null slots are compared as the empty string,
     * so a partly filled array can be searched without a NullPointerException.
     */
    private boolean containsString(String[] list, String value){
        boolean found  = false ;
        // The loop does not stop at the first match, so every element is logged and visited.
        for(int i=0;i<list.length;i++){
            String element=list[i];
            if (element == null){
                element = "";
            }
            Log.d("flkdsjfljsdkf","list[i] : " + element);
            Log.d("flkdsjfljsdkf","key : " + value);
            if (element.equals(value) ){
                found = true;
            }
            Log.d("flkdsjfljsdkf","res : " + found);
            Log.d("flkdsjfljsdkf","-------------");
        }
        Log.d("flkdsjfljsdkf","------ *************** -------");
        return found;
    }

    private void addAllItems(List<DownloadEntry> downloadEntries, List<DownloadItem> downloadItems) {
        for (DownloadEntry entry : downloadEntries) {
            downloadItems.add(new DownloadItem(entry));
        }
    }

    private void setupRecyclerView() {
        List<DownloadEntry> downloadEntries = new ArrayList<>();

        String joinedKeys;
        // The returned text is a single string of keys joined by '*', or null when there is
        // nothing to list.
        joinedKeys = ListDataFetcher.fetchList(downloadEntries, new ArrayList<>(), 10, downloadProvider);

        Log.d("fkljdsfksd",joinedKeys + "" );

        String[] keys;
        List<DownloadEntry> pendingEntries= new ArrayList<>();
        DownloadEntry entry = new DownloadEntry();
        // A null result leaves items empty, and the list shows no rows.
        if (joinedKeys != null){
            // The '*' is escaped because split takes a regular expression and a bare '*' there is
            // invalid.
            keys = joinedKeys.split("\\*");


            // keys already added, so each one is listed only once
            String[] addedKeys = new String[keys.length];
            int addedCount = 0;

            for (int i = 0; i < keys.length; i++){
                // The literal text "null" marks an absent key and is skipped.
                if (!keys[i].equals("null") ){
                    String key=keys[i];

                    Log.d("fkljdsfksd2g",key );
                    boolean alreadyAdded  = this.containsString(addedKeys, keys[i]);

                    Log.d("fkljdsfksd2g","res_search  : " + alreadyAdded );
                    if (alreadyAdded == false ){
                        // The token path is the key followed by "/token", so "abc" becomes
                        // "abc/token".
                        String tokenPath = key + "/token";
                        entry.setTokenPath(tokenPath);
                        entry.setKey(keys[i]);
                        pendingEntries.add(entry);
                        this.addAllItems(pendingEntries, items);
                        // pendingEntries is cleared after each add so that addAllItems only copies the
                        // entry just prepared.
                        pendingEntries.clear();
                        // Recording the key here is what keeps a repeated key from being added
                        // twice; addedCount never exceeds the split length.
                        addedKeys[addedCount] = keys[i];
                        addedCount++;
                    }
                }
            }
        }


        TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        // This check reads downloadEntries, not items.
        if (downloadEntries.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_downloads);
        adapter = new DownloadListAdapter(this, recyclerView, items, R.layout.download_list_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // These keys must match the ones used in onSaveInstanceState, or restored values come back
        // null.
        userNameKey="user_name_Config";
        stateAccountKey="StateAcc_Config";
        stateDownloadKey="state_download_Config";
        statePlayKey="state_play_Config";
        loginStateKey="LoginState";
        tokenKey="token_Config";
        bodyKey="Body";
        languageTitleKey="Langueg_Title_Movies";
        uf0Key="uf";
        uf1Key="uf1";
        uf2Key="uf2";
        uf3Key="uf3";
        uf4Key="uf4";
        uf5Key="uf5";
        uf6Key="uf6";
        mmuKey="mmu";
        myIpKey="Myipa";


        // On a recreated activity, the static fields are refilled from the bundle. A key that is
        // missing restores as null.
        if (savedInstanceState != null ){

            AppConfig.userName=savedInstanceState.getString(userNameKey);
            AppConfig.accountState=savedInstanceState.getString(stateAccountKey);
            AppConfig.downloadState=savedInstanceState.getString(stateDownloadKey);
            AppConfig.playState=savedInstanceState.getString(statePlayKey);
            AppConfig.loginState=savedInstanceState.getString(loginStateKey);
            AppConfig.authToken=savedInstanceState.getString(tokenKey);
            AppConfig.body=savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle=savedInstanceState.getString(languageTitleKey);
            activity_main.baseUrl=savedInstanceState.getString(uf0Key);
            activity_main.apiUrl=savedInstanceState.getString(uf1Key);
            activity_main.mediaUrl=savedInstanceState.getString(uf2Key);
            activity_main.siteUrl=savedInstanceState.getString(uf3Key);
            activity_main.panelUrl=savedInstanceState.getString(uf4Key);
            activity_main.updateUrl=savedInstanceState.getString(uf5Key);
            activity_main.extraUrl=savedInstanceState.getString(uf6Key);
            AppConfig.mmu=savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress=savedInstanceState.getString(myIpKey);

        }

        RelativeLayout RelBack_ToolBar_Dl = (RelativeLayout) findViewById(R.id.RelBack_ToolBar_Dl);
        final TextView TxtHelp_ActList = (TextView) findViewById(R.id.TxtHelp_ActList);

        RelBack_ToolBar_Dl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               ListActivity.this.onBackPressed();
            }
        });


        downloadProvider = new DownloadProvider(ListActivity.this);
        // The provider must exist before setupRecyclerView, which passes it to fetchList.
        setupRecyclerView();

        TxtHelp_ActList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UiHelper.showMessagePopup(ListActivity.this, TxtHelp_ActList, getResources().getString(R.string.downloadHelp));
            }
        });

        TxtHelp_ActList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // This writes every static field that onCreate restores, under the same keys.
        savedInstanceState.putString(userNameKey,AppConfig.userName);
        savedInstanceState.putString(stateAccountKey,AppConfig.accountState);
        savedInstanceState.putString(stateDownloadKey,AppConfig.downloadState);
        savedInstanceState.putString(statePlayKey,AppConfig.playState);
        savedInstanceState.putString(loginStateKey,AppConfig.loginState);
        savedInstanceState.putString(tokenKey,AppConfig.authToken);
        savedInstanceState.putString(bodyKey,AppConfig.body);
        savedInstanceState.putString(languageTitleKey,AppConfig.languageTitle);
        savedInstanceState.putString(uf0Key,activity_main.baseUrl);
        savedInstanceState.putString(uf1Key,activity_main.apiUrl);
        savedInstanceState.putString(uf2Key,activity_main.mediaUrl);
        savedInstanceState.putString(uf3Key,activity_main.siteUrl);
        savedInstanceState.putString(uf4Key,activity_main.panelUrl);
        savedInstanceState.putString(uf5Key,activity_main.updateUrl);
        savedInstanceState.putString(uf6Key,activity_main.extraUrl);
        savedInstanceState.putString(mmuKey,AppConfig.mmu);
        savedInstanceState.putString(myIpKey,AppConfig.ipAddress);

    }
}
