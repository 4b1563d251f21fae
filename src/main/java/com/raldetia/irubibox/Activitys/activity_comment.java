/*
 * Shows a paged list of comments, either for one video or the user's own comments, and lets the
 * user post a new comment on the video shown. onCreate reads the "videoid" and "action" extras,
 * wires up the list and fetches the first page. Scrolling to the end calls onLoadMore, which adds
 * a placeholder row and, two seconds later, calls loadComments for the next page; a swipe refresh
 * empties the list and starts again from page one. loadComments and sendComment both post through
 * one lazily built Volley queue and change the shared list, page counter, end flag and placeholder
 * index from their callbacks. Session settings held in static fields of AppConfig and
 * activity_main are written to the saved state and read back on recreation.
 */
package com.raldetia.irubibox.Activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.adapters.CommentsAdapter;
import app.adapters.LoadMoreListener;

import androidx.appcompat.app.AppCompatActivity;

import app.models.CommentItem;

import app.config.AppConfig;
import app.config.UiHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_comment extends AppCompatActivity {

    private TextView commentCountView;
    private RelativeLayout sendButton , loadingMoreLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView ;
    /**
     * Backing list handed to CommentsAdapter. The same instance is changed in place (added to,
     * cleared, placeholder inserted and removed), so each change is followed by an adapter notify
     * call.
     */
    private List<CommentItem> comments;
    private EditText commentInput;
    /**
     * action both chooses the list mode and is the endpoint name in the page URL. showVideoTitle
     * is "Yes", "No" or empty, and it is passed into every loaded CommentItem.
     */
    private String videoId , action , showVideoTitle;
    private CommentsAdapter commentAdapter;
    /**
     * Position of the null placeholder added by onLoadMore. Zero is read as "no placeholder
     * pending", which holds at first load because the field starts at zero.
     */
    private int loadingItemIndex;
    /**
     * Last page requested. loadComments increments it before building the URL, so the first
     * request asks for page 1; a failed request takes the increment back.
     */
    private int pageNumber;
    /**
     * Set once a page comes back empty. While it is true, loadComments sends nothing and only
     * drops the placeholder, until a swipe refresh clears it.
     */
    private boolean endReached;
    /**
     * Created on first use by either loadComments or sendComment, then reused for all later
     * requests.
     */
    private RequestQueue queue;
    /**
     * Shown by the send button and dismissed by each branch of sendComment, so it must exist
     * before sendComment runs.
     */
    ProgressDialog progressDialog;
    /**
     * Bundle keys used by both onSaveInstanceState and onCreate. The two must stay paired key for
     * key, or the restored values come back null.
     */
    private String userNameKey , accountStateKey , downloadStateKey , playStateKey , loginStateKey , tokenKey , bodyKey ,
            languageTitleKey , ufKey , uf1Key , uf2Key , uf3Key , uf4Key , uf5Key , uf6Key , mmuKey , myIpKey ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        commentCountView = findViewById(R.id.TxtCount_ActCom);
        RelativeLayout icBack = findViewById(R.id.RelIcBack_ActCom);
        RelativeLayout sendBoxLayout = findViewById(R.id.RelSendBox_ActCom);
        swipeRefresh = findViewById(R.id.Swipe_ActCom);
        recyclerView = findViewById(R.id.Recycler_ActCom);
        commentInput = findViewById(R.id.EditTxt_ActCom);
        sendButton = findViewById(R.id.RelSend_ActCom);
        loadingMoreLayout = findViewById(R.id.RelLoadingMore_ActCom);

        // Keys for keeping the session config across recreation
        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageTitleKey = "Langueg_Title_Movies";
        ufKey = "uf";
        uf1Key = "uf1";
        uf2Key = "uf2";
        uf3Key = "uf3";
        uf4Key = "uf4";
        uf5Key = "uf5";
        uf6Key = "uf6";
        mmuKey = "mmu";
        myIpKey = "Myipa";

        // On recreation, the static session settings are read back from the keys written in
        // onSaveInstanceState; a key that is missing yields null.
        if(savedInstanceState != null){
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(accountStateKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageTitleKey);
            activity_main.baseUrl = savedInstanceState.getString(ufKey);
            activity_main.apiUrl = savedInstanceState.getString(uf1Key);
            activity_main.mediaUrl = savedInstanceState.getString(uf2Key);
            activity_main.siteUrl = savedInstanceState.getString(uf3Key);
            activity_main.panelUrl = savedInstanceState.getString(uf4Key);
            activity_main.updateUrl = savedInstanceState.getString(uf5Key);
            activity_main.extraUrl = savedInstanceState.getString(uf6Key);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(myIpKey);
        }

        // Resets paging so the first loadComments call asks for page 1 into an empty list.
        endReached = false;
        pageNumber = 0;
        comments = new ArrayList<>();
        videoId = "";
        showVideoTitle = "";

        Bundle extras = activity_comment.this.getIntent().getExtras();
        // The list, its paging and swipe refresh are set up only when extras were passed; without
        // extras, commentAdapter stays null.
        if(extras != null){
            videoId = extras.getString("videoid");
            action = extras.getString("action");
            if(videoId == null){
                videoId = "";
            }
            // select_comment keeps the commenter's name in each row and leaves the send box
            // visible. my_comments shows the video title instead and hides the send box. Any other
            // action leaves showVideoTitle empty.
            if(action.equals("select_comment")){
                showVideoTitle = "No";
            }else if(action.equals("my_comments")){
                showVideoTitle = "Yes";
                sendBoxLayout.setVisibility(View.GONE);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter gets the same comments instance, so later changes to the list need only
            // a notify call.
            commentAdapter = new CommentsAdapter(comments, this, recyclerView);
            recyclerView.setAdapter(commentAdapter);
            commentAdapter.setListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The null entry is the placeholder row, and its index is kept so the page
                    // callback can remove it. Example: with 10 comments shown, the null goes to
                    // index 10 and loadingItemIndex becomes 10.
                    loadingMoreLayout.setVisibility(View.VISIBLE);
                    comments.add(null);
                    loadingItemIndex = comments.size() - 1;
                    commentAdapter.notifyItemInserted(loadingItemIndex);
                    // The next page is fetched two seconds later on the main thread; an exception
                    // while starting the request is only printed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadComments(activity_comment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            });
            // Requests the first page right after the load-more listener is set.
            loadComments(this);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh drops everything shown and resets paging, so the next load asks for
                    // page 1 again. notifyDataSetChanged is needed because the list was cleared in
                    // place.
                    swipeRefresh.setRefreshing(true);
                    comments.clear();
                    recyclerView.removeAllViews();
                    endReached = false;
                    pageNumber = 0;
                    commentAdapter.notifyDataSetChanged();
                    loadComments(activity_comment.this);
                }
            });
        }

        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the editable text into a String. Only
                // text longer than one character is sent; a single character gets the toast
                // instead.
                String comment = "" + commentInput.getText();
                if(comment.length() > 1){
                    String sendCommentAddress = "";
                    // An empty fullName is taken as "not signed in", and a dialog offers the login
                    // screen instead of sending.
                    if(!AppConfig.fullName.equals("")){
                        // The address is built from the media base URL, the API path and the
                        // send_comment endpoint name.
                        sendCommentAddress = activity_main.mediaUrl + AppConfig.apiPath + "send_comment";
                        progressDialog = new ProgressDialog(activity_comment.this);
                        progressDialog.setMessage("در حال ارسال نظر! صبر کنید ...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // The button is hidden while the request runs so it cannot be pressed
                        // twice; every outcome of sendComment shows it again.
                        sendButton.setVisibility(View.GONE);
                        // With no video id (for example when no "videoid" extra was given), no
                        // request is made, so the dialog and the button are put back at once.
                        if(!videoId.equals("")){
                            sendComment(sendCommentAddress, videoId, comment);
                        }else{
                            progressDialog.dismiss();
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button opens the login screen; the negative
                                // one just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE){
                                    Intent intent = new Intent(activity_comment.this, activity_login.class);
                                    startActivity(intent);
                                }
                            }
                        };
                        String message = getResources().getString(R.string.SendComLogin);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity_comment.this);
                        builder.setMessage(message).setPositiveButton("ورود", dialogClickListener)
                                .setNegativeButton("انصراف", dialogClickListener).show();
                    }
                }else{
                    Toast.makeText(activity_comment.this, getResources().getString(R.string.Comment), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Highlights the send button while it holds focus and restores its normal background when
        // focus leaves.
        sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    sendButton.setBackgroundColor(getResources().getColor(R.color.yellow));
                }else{
                    sendButton.setBackgroundColor(getResources().getColor(R.color.BgBtnEditTxtCom));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back behaviour; the back icon calls this method as well.
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the same static settings that onCreate restores, under the same keys.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(userNameKey, AppConfig.userName);
        savedInstanceState.putString(accountStateKey, AppConfig.accountState);
        savedInstanceState.putString(downloadStateKey, AppConfig.downloadState);
        savedInstanceState.putString(playStateKey, AppConfig.playState);
        savedInstanceState.putString(loginStateKey, AppConfig.loginState);
        savedInstanceState.putString(tokenKey, AppConfig.authToken);
        savedInstanceState.putString(bodyKey, AppConfig.body);
        savedInstanceState.putString(languageTitleKey, AppConfig.languageTitle);
        savedInstanceState.putString(ufKey, activity_main.baseUrl);
        savedInstanceState.putString(uf1Key, activity_main.apiUrl);
        savedInstanceState.putString(uf2Key, activity_main.mediaUrl);
        savedInstanceState.putString(uf3Key, activity_main.siteUrl);
        savedInstanceState.putString(uf4Key, activity_main.panelUrl);
        savedInstanceState.putString(uf5Key, activity_main.updateUrl);
        savedInstanceState.putString(uf6Key, activity_main.extraUrl);
        savedInstanceState.putString(mmuKey, AppConfig.mmu);
        savedInstanceState.putString(myIpKey, AppConfig.ipAddress);
    }

    /**
     * Posts one comment for targetVideoId to sendCommentAddress and, when the server accepts it,
     * puts the new comment at the top of the list.
     */
    private void sendComment(String sendCommentAddress, final String targetVideoId, final String comment){
        // While a VPN is reported active, nothing is sent; the dialog and the send button are put
        // back as they were.
        if(!UiHelper.isVpnActive()) {
            StringRequest request = new StringRequest( Request.Method.POST, sendCommentAddress,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decodes the body as ISO-8859-1 when the response names no
                                // charset. Turning the text back into those bytes and decoding
                                // them as UTF-8 recovers text the server sent as UTF-8.
                                String utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(utf8);
                                // The reply is an array whose first object holds msg and state. A
                                // state of "T" means the comment was stored, and the object then
                                // also carries id, sal and name_user.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String msg = jsonObject.getString("msg");
                                String state = jsonObject.getString("state");
                                if(state.equals("T")){
                                    String commentID = jsonObject.getString("id");
                                    String sal = jsonObject.getString("sal");
                                    String name = jsonObject.getString("name_user");
                                    // The new row uses the text still in the input box, which is
                                    // cleared only after the row is added. Index 0 puts it above
                                    // the comments already loaded.
                                    comments.add(0 , new CommentItem(commentID, commentInput.getText().toString(), sal, name, "", "", "", "No"));
                                    commentAdapter.notifyDataSetChanged();
                                    commentInput.setText("");
                                }
                                // The server message is shown whether or not the comment was
                                // accepted, and the dialog and button are restored in both cases.
                                Toast.makeText(activity_comment.this , msg , Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                sendButton.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                sendButton.setVisibility(View.VISIBLE);
                                Toast.makeText(activity_comment.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            sendButton.setVisibility(View.VISIBLE);
                            Toast.makeText(activity_comment.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name" , AppConfig.userName);
                    params.put("token" , AppConfig.authToken);
                    params.put("body" , AppConfig.body);
                    params.put("video_id" , targetVideoId);
                    params.put("name_user" , AppConfig.fullName);
                    params.put("comment_des" , comment);
                    return params;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(this);
            queue.add(request);
        }else{
            progressDialog.dismiss();
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the next page for the current action and appends its comments, or marks the end
     * when the page is empty.
     */
    private void loadComments(final Context context){
        // While a VPN is reported active, nothing is requested and the list is left unchanged.
        if(!UiHelper.isVpnActive()) {
            // Hides the loading bar shown by onLoadMore before anything else happens.
            loadingMoreLayout.setVisibility(View.GONE);
            try {
                if(!endReached){
                    String commentsAddress = "";
                    pageNumber++;
                    // Example: with action "my_comments" and pageNumber going from 1 to 2, the URL
                    // ends in "my_comments&pageno=2".
                    commentsAddress = activity_main.mediaUrl + AppConfig.apiPath + action + "&pageno=" + pageNumber;
                    StringRequest request = new StringRequest(Request.Method.POST, commentsAddress,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        String utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                        Log.d("fidsjfsidu", "Data : " + utf8);
                                        // The reply is an object holding the total count under
                                        // "counts" and the page of comments under "comments"; the
                                        // comments value is read as text and then parsed into an
                                        // array.
                                        JSONObject reply = new JSONObject(utf8);
                                        String commentsJson = reply.getString("comments");
                                        String count = reply.getString("counts");
                                        if(count != null){
                                            // The total count is refreshed each time a page
                                            // arrives.
                                            commentCountView.setText("تعداد نظرات : " + count);
                                        }
                                        JSONArray jsonArray = new JSONArray(commentsJson);
                                        int len = jsonArray.length();
                                        if(len > 0){
                                            try {
                                                // Before the page is appended, the placeholder from
                                                // onLoadMore is removed so the new rows follow the
                                                // last real comment. The catch keeps a stale index
                                                // from stopping the page from being added.
                                                if (loadingItemIndex != 0) {
                                                    comments.remove(loadingItemIndex);
                                                    commentAdapter.notifyItemRemoved(loadingItemIndex);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            for (int i = 0; i < len; i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                String id = object.getString("id");
                                                String name = object.getString("name");
                                                String des = object.getString("des");
                                                String des_adm = object.getString("des_admin");
                                                String sal = object.getString("sal");
                                                // In my_comments mode, each row shows the video
                                                // title where the commenter name would otherwise go.
                                                if(showVideoTitle.equals("Yes")){
                                                    name = object.getString("video_title");
                                                }
                                                // Rows are appended after those already loaded, in
                                                // the order the server sent them.
                                                comments.add(new CommentItem(id, des , sal, name, "", "", des_adm, showVideoTitle));
                                            }
                                            commentAdapter.notifyDataSetChanged();//Notify recycleView
                                        } else{
                                            // An empty page ends paging, so no later scroll sends
                                            // a request.
                                            endReached = true;
                                            // The loading row that onLoadMore added for this page
                                            // is taken out here too, so it does not stay at the end.
                                            try {
                                                if (loadingItemIndex != 0) {
                                                    comments.remove(loadingItemIndex);
                                                    commentAdapter.notifyItemRemoved(loadingItemIndex);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        // Clearing the adapter's loading flag lets the next scroll
                                        // to the end trigger onLoadMore again. The refresh spinner
                                        // stops on success and on failure alike.
                                        commentAdapter.setLoading(false);
                                        swipeRefresh.setRefreshing(false);
                                    } catch (Exception e) {
                                        // A malformed reply stops the spinner and clears the
                                        // loading flag like a network error does, but keeps the
                                        // page number, so the next load asks for the following
                                        // page.
                                        e.printStackTrace();
                                        swipeRefresh.setRefreshing(false);
                                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                        commentAdapter.setLoading(false);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    swipeRefresh.setRefreshing(false);
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                    // The page number and the loading row of this page are
                                    // taken back and the loading flag is cleared, so scrolling
                                    // asks for the same page again.
                                    pageNumber--;
                                    try {
                                        if (loadingItemIndex != 0) {
                                            comments.remove(loadingItemIndex);
                                            commentAdapter.notifyItemRemoved(loadingItemIndex);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    commentAdapter.setLoading(false);
                                    Log.d("fsjkfkdsjk", "Error : " + error.toString());
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken);
                            params.put("body", AppConfig.body);
                            params.put("video_id", videoId);
                            return params;
                        }
                    };
                    // The queue is built with the context passed in, which is this activity in
                    // every call shown here.
                    if (queue == null) queue = Volley.newRequestQueue(context);
                    queue.add(request);
                }else {
                    // With the end reached, no request is sent; only a pending placeholder is
                    // removed, and pageNumber is left unchanged.
                    if (loadingItemIndex != 0) {
                        comments.remove(loadingItemIndex);
                        commentAdapter.notifyItemRemoved(loadingItemIndex);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
