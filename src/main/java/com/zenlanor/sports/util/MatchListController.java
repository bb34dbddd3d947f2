/*
 * Attaches the interactions of a match list: a swipe menu with a remarks item and a like item, and
 * a row tap that opens the match detail screen. Both menu actions change the Match first and
 * redraw the list, then send the request through HttpTask, and clear or undo the change when the
 * reply lacks a non-zero success. setup must be called after construction to install the
 * listeners, and it returns the controller for chaining. loadMoreState is not set here;
 * MatchListScrollListener reads it, along with activity and listView.
 */
package com.zenlanor.sports.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.account.MatchDetailActivity;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.common.PullUpFooterHolder;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MatchListController {
    /**
     * Package-private so MatchListScrollListener can build its footer and strings from it; also
     * used here for dialogs, toasts, dimension conversion and starting activities.
     */
    Activity activity;
    public SwipeMenuListView listView;
    /**
     * Paging state for the list; MatchListScrollListener dereferences it whenever the list is
     * scrolled to the end, so it has to be assigned before that happens.
     */
    public PullUpFooterHolder loadMoreState;


    public MatchListController(Activity activity, SwipeMenuListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public MatchListController setup() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the list to fill a swipe menu. Items are added in the order remarks then
            // like, which gives them the indexes 0 and 1 that onMenuItemClick switches on; both
            // are 90 dp wide, converted to pixels with the display metrics.
            @Override
            public void create(SwipeMenu menu) {
                // create "remarks" item
                SwipeMenuItem remarksItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                // set item background
                remarksItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                remarksItem.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90,activity.getResources().getDisplayMetrics()));
                // set a icon
                remarksItem.setIcon(R.drawable.b4);
                remarksItem.iconSize = new ViewGroup.LayoutParams(48,48);

                // add to menu
                menu.addMenuItem(remarksItem);

                // create "like" item
                SwipeMenuItem likeItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                // set item background
                likeItem.setBackground(new ColorDrawable(Color.parseColor("#ff9d00")));
                // set item width
                likeItem.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90,activity.getResources().getDisplayMetrics()));
                // set a icon
                likeItem.setIcon(R.drawable.b6);
                likeItem.iconSize = new ViewGroup.LayoutParams(48,48);

                // add to menu
                menu.addMenuItem(likeItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // index is the position of the tapped item in the menu built above, so 0 opens the remarks
        // editor and 1 toggles the like.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, int index) {
                // The adapter's row at this position is cast to Match; it is final because the
                // dialog and the reply callbacks below read and change it.
                final Match match = (Match) listView.getItemAtPosition(position);
                switch (index) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.eh);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View diagView = inflater.inflate(R.layout.b5, null);

                        final EditText input = (EditText)diagView.findViewById(R.id.l8);
                        // The editor starts with the match's current remarks.
                        input.setText(match.getRemarks());

                        builder.setView(diagView)
                                .setPositiveButton(R.string.bn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Login is checked only when the user saves, not when the
                                        // dialog opens; without a token nothing is sent and
                                        // match.remarks keeps its old value.
                                        if (UserSession.getInstance().getToken() == null) {
                                            Toast.makeText(activity, R.string.dl, Toast.LENGTH_SHORT).show();
                                            listView.invalidateViews();
                                            return;
                                        }

                                        String value = input.getText().toString();

                                        // Stored before the request so the redraw after the reply
                                        // already shows the new text; on failure it is cleared to
                                        // null, not put back to the earlier remarks.
                                        match.remarks = value;

                                        // HttpTask is given the request as Intent extras: url,
                                        // method and, for this POST, a JSON body of the form
                                        // {"remarks": value}.
                                        Intent remarksIntent = new Intent(activity, HttpTask.class);
                                        remarksIntent.putExtra("url", UrlBuilder.buildRemarksUrl(match.id));
                                        remarksIntent.putExtra("method", "POST");
                                        JSONObject dataJson = new JSONObject();

                                        try {
                                            dataJson.put("remarks", value);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        remarksIntent.putExtra("data", dataJson.toString());

                                        HttpTask requestTask = new HttpTask(new ResultListener() {
                                            @Override
                                            public void onResult(Bundle result) {
                                                // A failed request has no result: it is read as an
                                                // empty reply, which is a failure.
                                                String requestResult = result.getString("result", "{}");
                                                try {
                                                    JSONObject resultJson = new JSONObject(requestResult);
                                                    // optInt treats a missing success like 0, so any
                                                    // reply without a non-zero success is a failure.
                                                    int success = resultJson.optInt("success",0);
                                                    if (success == 0) {
                                                        // 修改失败
                                                        match.remarks = null;
                                                        // remarks is cleared before this line, so a failure
                                                        // reply without an error object still resets it; the
                                                        // JSONException is caught below and only the toast
                                                        // is skipped.
                                                        String errorMessage = resultJson.getJSONObject("error").getString("message");
                                                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Runs on success and failure alike so the row shows
                                                // the final match.remarks.
                                                listView.invalidateViews();
                                            }
                                        });
                                        requestTask.execute(remarksIntent);
                                    }
                                })
                                .setNegativeButton(R.string.bb, new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog; no request is sent and
                                    // match.remarks is unchanged.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                        builder.create().show();
                        break;
                    case 1:
                        // 赞/取消赞
                        if (UserSession.getInstance().getToken() == null) {
                            // Without a token the like state is left as it was and nothing is
                            // sent.
                            Toast.makeText(activity, R.string.dl, Toast.LENGTH_SHORT).show();
                            listView.invalidateViews();
                            break;
                        }

                        // Read before the toggle so buildLikeUrl gets the like code the match had
                        // before this tap.
                        String originLikes = match.getLikeCode();
                        match.toggleLike();
                        listView.invalidateViews();
                        // 发出请求，如果有错误再修改回来（显示toast）
                        Intent likeIntent = new Intent(activity, HttpTask.class);
                        likeIntent.putExtra("url", UrlBuilder.buildLikeUrl(match.id, originLikes));
                        likeIntent.putExtra("method", "GET");
                        HttpTask likeTask = new HttpTask(new ResultListener() {
                            @Override
                            public void onResult(Bundle result) {
                                // A failed request has no result: it is read as an empty reply,
                                // which is a failure.
                                String resultStr = result.getString("result", "{}");
                                try {
                                    JSONObject resultJson = new JSONObject(resultStr);
                                    int success = resultJson.optInt("success", 0);

                                    if (success == 0) {
                                        // toggleLike is called a second time, the same call made
                                        // before the request, and before the error message is
                                        // read, so a reply lacking an error object is still
                                        // reverted.
                                        match.toggleLike();
                                        String errorStr = resultJson.getJSONObject("error").getString("message");
                                        Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                listView.invalidateViews();
                            }
                        });
                        likeTask.execute(likeIntent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Match match = (Match)listView.getItemAtPosition(position);
                // The whole Match is placed in ItemCache under its id; the detail screen receives
                // only the id and league as extras.
                ItemCache.getInstance().put(match.id, match);

                Intent intent = new Intent(activity, MatchDetailActivity.class);
                intent.putExtra("match_id", match.id);
                intent.putExtra("league",match.league);
                activity.startActivity(intent);
            }
        });

        return this;
    }
}
