/*
 * Shows the saved browsing history as a list of rows and lets the user delete all of it, one spot,
 * or every spot of one area code. Each time the screen comes back into view, onResume reloads the
 * rows from HistoryTbl into itemList, and BookMarkHistoryUtil builds the table from them. Rows
 * report a delete request back through the DeleteCallBack methods, which store the target id in a
 * field and open a confirmation dialog. A confirmed delete changes the database and then finishes
 * and restarts this activity, so the next onResume redraws the list from the updated table.
 */
package com.belvenor.rurubu.presentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.data.HistoryTblData;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.database.HistoryTbl;
import com.belvenor.rurubu.domain.DeleteCallBack;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.util.BookMarkHistoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * HistoryList
 * 閲覧履歴リスト
 */
public class HistoryList extends OptionMenuActivity implements DeleteCallBack{

    /**
     * TAG and CLASSNAME are passed with every call to BookMarkHistoryUtil.addTextList.
     */
    private final  String TAG = "rurubu.presentation";
    private final  String CLASSNAME = "HistoryList: ";
    /** 全削除ボタン  */
    private Button btnAllClear;
    /** テキストリスト  */
    private LinearLayout textlist;
    /** テキストリスト  */
    private TableLayout tblTextList;
    /**
     * Taken from the window manager in onCreate and passed on to addTextList with the rows.
     */
    private Display display;
    /**
     * Rebuilt from the database on every resume; the delete helpers replace it with an empty list.
     */
    private List<RurubuSpotItem> itemList;
    /**
     * llNone and textNoData are shown only when the history is empty, and hidden again when it is
     * not.
     */
    private   LinearLayout llNone;
    private   TextView textNoData;
    /* 全削除 */
    private static final int ALL_DELETE_DIALOG_ID = 0;
    /* 個別削除 */
    private static final int DELETE_SPOT_DIALOG_ID = 1;
    /* 都道府県削除 */
    private static final int DELETE_AREA2_DIALOG_ID = 2;
    /** スポットID */
    private String spotId;
    /** エリアコード */
    private String Area2Code;

    /**
     * onCreate
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.bookmarklist);

        btnAllClear = (Button)findViewById(R.id.btn_trash);
        textlist = (LinearLayout)findViewById(R.id.layout_textlist);
        tblTextList = (TableLayout)findViewById(R.id.tbl_bookmark_textlist);
        display = getWindowManager().getDefaultDisplay();
        llNone = (LinearLayout)findViewById(R.id.layout_regist_no_data);
        textNoData = (TextView)findViewById(R.id.text_no_data);
        TextView title = (TextView)findViewById(R.id.bookmark_title);
        title.setText(getString(R.string.history_list_title));

        // The isFinishing check keeps the dialog from being opened on an activity that is already
        // closing.
        btnAllClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    showDialog(ALL_DELETE_DIALOG_ID);
                }
            }
        });

    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, so the old rows are removed first; without
        // this each return would add the rows a second time.
        tblTextList.removeAllViews();
        getHistoryListFromDb();
        // With no history, the delete-all button and the list are hidden and only the no-data
        // message is shown.
        if (itemList.isEmpty()) {
            btnAllClear.setVisibility(View.GONE);
            textlist.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
            textNoData.setVisibility(View.VISIBLE);
            textNoData.setText(getString(R.string.history_no_data));
        } else {
            // Shown again, as a list that was empty may have gained history on another screen.
            btnAllClear.setVisibility(View.VISIBLE);
            textlist.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
        }
        // This activity is passed twice, once as the context and once as the DeleteCallBack that
        // the rows' clear buttons call back into.
        BookMarkHistoryUtil.addTextList(TAG,CLASSNAME,this,tblTextList, itemList, display, this);
    }


    /**
     * DBから閲覧履歴リストを取得
     */
    private void getHistoryListFromDb(){
        // A new list on every call, so rows deleted since the last load do not stay in it.
        itemList = new ArrayList<RurubuSpotItem>();
        List<HistoryTblData> tblList = HistoryTbl.getHistoryList(getApplicationContext());
        for (HistoryTblData data : tblList) {
            RurubuSpotItem convertdata = new RurubuSpotItem();
            convertdata.setSpotId(data.getSpotId());
            convertdata.setTitle(data.getSpotName());
            // The area code is pushed through Integer.valueOf and padded to at least two digits,
            // so 3 becomes "03" and 13 stays "13"; a null or non-numeric code throws here.
            convertdata.setArea2Code(String.format("%02d", Integer.valueOf(data.getArea2Code())));
            convertdata.setChikuName(data.getAreaName());
            convertdata.setPhotoByte(data.getBlob());
            convertdata.setReviewAverage(data.getReview());
            convertdata.setAttributeName(data.getAttributeName());
            // The genre is looked up from the large category id with GenreType.codeOf.
            convertdata.setGenreType(GenreType.codeOf(data.getLargeAssortID()));
            itemList.add(convertdata);
        }
    }

    /**
     * Activityのコールバックメソッド
     * @param 削除するスポットのID
     */
    @Override
    public void showDeleteSpotDialog(String mSpotId) {
        // The id is stored before the dialog opens, because the dialog's OK listener reads this
        // field when it is clicked, not when the dialog is built.
        this.spotId = mSpotId;
        if (!isFinishing()) {
            showDialog(DELETE_SPOT_DIALOG_ID);
        }
    }

    /**
     * Activityのコールバックメソッド
     * @param 削除する都道府県コード
     */
    @Override
    public void showDeleteArea2Dialog(String area2Code) {
        // Same pattern as showDeleteSpotDialog: the area code is kept in a field for the area
        // dialog's OK listener to read.
        this.Area2Code = area2Code;
        if (!isFinishing()) {
            showDialog(DELETE_AREA2_DIALOG_ID);
        }
    }
    /**
     * 閲覧履歴全削除
     */
    private void clearAllHistory(){
        // If deleteAll throws, the method returns without clearing the table views; the caller
        // restarts the screen in either case.
        itemList = new ArrayList<RurubuSpotItem>();
        try {
            HistoryTbl.deleteAll(getApplicationContext());
        } catch (Exception e) {
            return;
        }
        tblTextList.removeAllViews();
    }

    /**
     * 閲覧履歴個別削除
     * @param mSpotID チェックを回答スポットID
     */
    private boolean clearHistorySpotID(String mSpotID){
        // The boolean result is not read by the dialog listener, which restarts the screen whether
        // or not the delete succeeded.
        itemList = new ArrayList<RurubuSpotItem>();
        try {
            HistoryTbl.deleteOnlyOne(getApplicationContext(),mSpotID);
        } catch (Exception e) {
            return false;
        }
        tblTextList.removeAllViews();
        return true;
    }

    /**
     * 閲覧履歴個別削除
     * @param mArea2Code チェックを回答都道府県コード
     */
    private boolean clearHistoryArea2Code(String mArea2Code){
        // Parsing and printing the code again removes the two-digit padding added in
        // getHistoryListFromDb, so "03" is sent to deleteArea2Code as "3"; a non-numeric code
        // throws here, outside the try.
        int area2 = Integer.parseInt(mArea2Code);
        String area2CodeText = Integer.toString(area2);
        try {
            HistoryTbl.deleteArea2Code(getApplicationContext(), area2CodeText);
        } catch (Exception e) {
            return false;
        }
        tblTextList.removeAllViews();
        return true;
    }
    /**
     * Dialog作成メソッド
     * @param dialog id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds each id's dialog once and then reuses it, so the listeners read spotId
        // and Area2Code from the fields at click time.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;

        switch (id) {
        //全削除
        case ALL_DELETE_DIALOG_ID:
            builder
            .setPositiveButton(
                    getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                         // 全て削除押下時
                            clearAllHistory();
                           // Finishing and then starting the same intent rebuilds the screen, so
                           // onResume reloads the list after the delete.
                           HistoryList.this.finish();
                           startActivity(getIntent());
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_cancel), null)
                    .setMessage(R.string.alert_allclear_history);
            dialog = builder.create();
            break;
        case DELETE_SPOT_DIALOG_ID:
            builder
            .setPositiveButton(
                    getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The spot id comes from the field set by showDeleteSpotDialog.
                            clearHistorySpotID(HistoryList.this.spotId);
                           HistoryList.this.finish();
                           startActivity(getIntent());
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setMessage(R.string.alert_clear_history);
            dialog = builder.create();
            break;
        case DELETE_AREA2_DIALOG_ID:
            builder
            .setPositiveButton(getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The area code comes from the field set by showDeleteArea2Dialog.
                            clearHistoryArea2Code(HistoryList.this.Area2Code);
                           HistoryList.this.finish();
                           startActivity(getIntent());
                        }
                    });
            builder.setNegativeButton(getString(R.string.dialog_cancel), null);
            builder.setMessage(R.string.alert_clear_ken_history);
            dialog = builder.create();
            break;
        default:
            break;
        }
        // Any id other than the three constants returns null.
        return dialog;
    }

/* (非 Javadoc)
 * @see android.app.Activity#onDestroy()
 */

/**
 * onDestroy
*/
    @Override
    protected void onDestroy() {
        // Only calls the superclass; no state of its own is released here.
        super.onDestroy();
    }

}
