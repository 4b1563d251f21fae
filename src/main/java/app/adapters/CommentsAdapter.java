/*
 * Shows a paged list of CommentItem entries. Each row has a name, time and text in Persian digits,
 * an optional admin reply box, and a delete button for items the user can manage. Null entries are
 * rendered as a loading row. The constructor's scroll listener posts the load-more callback when
 * the end comes within four positions and keeps the loading flag set until setLoading clears it. A
 * delete tap goes through sendCommentAction, which POSTs to an address built from
 * activity_main.mediaUrl and AppConfig.apiPath. When the reply's state is "T", it removes that
 * item from the shared list and refreshes the view, and every outcome ends in a toast.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.PersianDigits;
import app.config.UiHelper;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.CommentItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raised when a load-more is posted and cleared only through setLoading, so one approach to
     * the end triggers one request.
     */
    boolean loading;
    private LoadMoreListener listener;
    private int threshold;
    Context context;
    List<CommentItem> items;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's child views once at creation so each bind only sets text, visibility and
     * listeners.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView adminReplyView;
        private RelativeLayout deleteView;
        private TextView descriptionView;
        private LinearLayout manageBox;
        private TextView nameView;
        private LinearLayout replyBox;
        private TextView timeView;

        private CommentViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.TxtName_ItemComment);
            this.descriptionView = itemView.findViewById(R.id.TxtDes_ItemComment);
            this.timeView = itemView.findViewById(R.id.TxtTime_ItemComment);
            this.adminReplyView = itemView.findViewById(R.id.TxtDesAdmin_ItemComment);
            this.replyBox = itemView.findViewById(R.id.LinBoxAnswer_ItemComment);
            this.manageBox = itemView.findViewById(R.id.LinManage_ItemComment);
            ImageView imageView = itemView.findViewById(R.id.ImgIconProfile_ItemComment);
            this.deleteView = itemView.findViewById(R.id.RelDeleteCom_ItemComment);
        }
    }

    public CommentsAdapter(List<CommentItem> comments, Context context, RecyclerView recyclerView) {
        this.loading = false;
        this.threshold = 4;
        this.items = comments;
        this.context = context;
        // The RecyclerView must already use a LinearLayoutManager, or this cast throws
        // ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + itemCount + "  lastVisibal : " + lastVisible);
                // Example: with 12 items and position 8 last visible, 12 <= 8 + 4 holds. A
                // load-more is posted and loading is set at once, which blocks further posts from
                // scroll events that arrive before the posted call runs.
                if (!CommentsAdapter.this.loading && itemCount <= lastVisible + CommentsAdapter.this.threshold) {
                    if (CommentsAdapter.this.listener != null) {
                        // Posted: onScrolled also runs inside a layout pass, where the list must not change.
                        recyclerView.post(CommentsAdapter.this.listener::onLoadMore);
                    }
                    CommentsAdapter.this.loading = true;
                }
            }
        });
    }

    /**
     * Posts a comment action to mediaUrl + apiPath + action; nothing is sent while UiHelper
     * reports a VPN.
     */
    private void sendCommentAction(final Context context, final String action, final String videoId, final String description, final CommentItem item) {
        if (!UiHelper.isVpnActive()) {
            // The action name is appended to the path, so the delete call reaches the endpoint
            // ending in "delete-comment".
            final String actionUrl = activity_main.mediaUrl + AppConfig.apiPath + action;
            // The body comes from getParams() below.
            Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, actionUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply must be a JSON array whose first object has "state" and "msg".
                        // The string is re-encoded as ISO-8859-1 and decoded as UTF-8 to recover
                        // UTF-8 text that Volley decoded with its ISO-8859-1 default when the
                        // response names no charset.
                        JSONObject reply = new JSONArray(new String(response.getBytes("ISO-8859-1"), "UTF-8")).getJSONObject(0);
                        String msg = reply.getString("msg");
                        // Only a delete that the server marks "T" changes the list. Any other
                        // action or state just shows msg.
                        if (reply.getString("state").equals("T") && action.equals("delete-comment")) {
                            // The row is removed by its item, so rows shifted since the tap keep theirs.
                            CommentsAdapter.this.items.remove(item);
                            // remove(Object) gives no index to pass to notifyItemRemoved, so every
                            // row is rebound.
                            CommentsAdapter.this.notifyDataSetChanged();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) {
                        // Parse failures show the same ErrorMsg string as network errors.
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.authToken);
                    params.put("body", AppConfig.body);
                    params.put("video_id", videoId);
                    params.put("name_user", AppConfig.fullName);
                    params.put("comment_des", description);
                    return params;
                }
            });
        }
    }

    /**
     * Passing false re-arms the scroll check after new comments are added. Passing true suppresses
     * it.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * The listener may be null. The scroll listener checks for null and still raises the loading
     * flag.
     */
    public void setListener(LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the loading row (type 2), and every non-null item is type 1, matching
        // onCreateViewHolder.
        if (this.items.get(position) != null) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            final CommentItem commentItem = this.items.get(position);
            commentViewHolder.nameView.setText(PersianDigits.toPersianDigits(commentItem.getName()));
            commentViewHolder.timeView.setText(PersianDigits.toPersianDigits(commentItem.getTime()));
            commentViewHolder.descriptionView.setText(PersianDigits.toPersianDigits(commentItem.getDescription()));
            // Only the exact string "Yes" shows the manage box and anything else hides it.
            // getCanManage must not return null, because equals is called on it.
            if (commentItem.getCanManage().equals("Yes")) {
                commentViewHolder.manageBox.setVisibility(View.VISIBLE);
                commentViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The description is sent empty since a delete is identified by the
                        // comment id passed as video_id, and the captured item is used for
                        // removal.
                        sendCommentAction(context, "delete-comment", commentItem.getId(), "", commentItem);
                    }
                });
            }
            else {
                commentViewHolder.manageBox.setVisibility(View.GONE);
            }
            // A null reply hides the box like a short one.
            if (commentItem.getAdminReply() != null) {
                // A reply needs more than two characters to be shown. For example, a 2-character
                // reply stays hidden and a 3-character one is shown.
                if (commentItem.getAdminReply().length() > 2) {
                    commentViewHolder.replyBox.setVisibility(View.VISIBLE);
                    // The fixed label is prepended before the digit conversion, so the whole line
                    // passes through toPersianDigits.
                    commentViewHolder.adminReplyView.setText(PersianDigits.toPersianDigits("پاسخ مدیر:   " + commentItem.getAdminReply()));
                }
                else {
                    commentViewHolder.replyBox.setVisibility(View.GONE);
                }
            }
            else {
                commentViewHolder.replyBox.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates item_comment and type 2 the shared news_loading layout, matching
        // getItemViewType.
        if (viewType == 1) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
        }
        if (viewType == 2) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false));
        }

         return null;
    }
}
