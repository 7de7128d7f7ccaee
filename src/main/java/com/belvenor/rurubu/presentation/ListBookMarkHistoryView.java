/*
 * Builds a single row view for the bookmark and history lists by inflating a layout and holding
 * its child views. The constructor that takes a spot item also makes the whole row open SpotDetail
 * for that spot; the constructor without one is used for rows with no item to open. Callers fill
 * the row through the setters, can switch it to an area-title row with setEreaCodeRow, and add it
 * to their layout via getView. The clear button reports a delete through the DeleteCallBack
 * instead of deleting directly: a non-empty area code asks for an area delete, otherwise a delete
 * of this row's spot.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.rurubu.domain.DeleteCallBack;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.util.StartMarkUtil;
import com.belvenor.util.StringUtil;

/**
 * ListBookMarkHistoryView
 * テキスト表示リスト作成
 *
 */
public class ListBookMarkHistoryView {
    private final  String TAG = "rurubu.presentation";
    private final  String CLASSNAME = "ListTextView: ";
    /** ImageView */
    private ImageView listPhoto;
    /** FrameLayout */
    private FrameLayout photoLayout;
    /** LinearLayout */
    private LinearLayout starLayout;
    /** LinearLayout */
    private LinearLayout itemLayout;
    /** Button */
    private Button btnClear;
    /** LinearLayout */
    private LinearLayout tileLayout;
    /** TextView */
    private TextView textSpot;
    /** TextView */
    private TextView textAreaTitle;
    /** TextView */
    private TextView textChiku;
    /** TextView */
    private TextView textAttribute;
    /** LinearLayout */
    private LinearLayout allPartsLayout;
    /** View */
    private View textView;
    /** Context */
    private Context context;
    /** RurubuSpotItem */
    private RurubuSpotItem item;
    /** DeleteCallBack */
    private DeleteCallBack dcb;

    /**
     * コンストラクタ
     * @param mContext context
     */
    public ListBookMarkHistoryView(Context mContext,RurubuSpotItem mItem,DeleteCallBack mDcb) {
        // All fields are set before init, and init must run before setRowOnclick, which puts the
        // listener on a view that init looks up.
        this.context = mContext;
        this.item = mItem;
        this.dcb = mDcb;
        init();
        setRowOnclick();
    }

    /**
     * コンストラクタ
     * @param mContext context
     */
    public ListBookMarkHistoryView(Context mContext, DeleteCallBack mDcb) {
        // No item is given and no row click is set; this form builds the row without a spot behind
        // it.
        this.context = mContext;
        this.dcb = mDcb;
        init();
    }

    /**
     * 初期化処理
     */
    private void init(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for each instance, so every row owns its own child views.
        textView = inflater.inflate(R.layout.list_row_bookmark_and_history, null);
        textView.setVisibility(View.VISIBLE);

        // 各種ID取得
        textChiku = (TextView)textView.findViewById(R.id.text_Chiku_bookmark_history);
        textSpot = (TextView)textView.findViewById(R.id.text_Spot_bookmark_history);
        textAttribute = (TextView)textView.findViewById(R.id.text_Attribute_bookmark_history);
        btnClear = (Button)textView.findViewById(R.id.btn_clear_bookmark_history);
        starLayout = (LinearLayout)textView.findViewById(R.id.liner_detail_row_bookmark_history);
        itemLayout = (LinearLayout)textView.findViewById(R.id.liner_list_text_bookmark_history);
        tileLayout = (LinearLayout)textView.findViewById(R.id.liner_area_title_bookmark_history);

        textAreaTitle = (TextView)textView.findViewById(R.id.text_Area_Title_bookmark_history);
        listPhoto = (ImageView)textView.findViewById(R.id.img_photo_bookmark_history);
        photoLayout = (FrameLayout)textView.findViewById(R.id.frame_photo_img_bookmark_history);
        allPartsLayout = (LinearLayout)textView.findViewById(R.id.liner_all_parts_bookmark_history);
    }

    /**
     * setRowOnclick
     * 各行にクリックイベントを設定
     */
    private void setRowOnclick(){
        allPartsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,SpotDetail.class);
                // The item is read from the field when the row is clicked, and handed over both as
                // a whole serializable copy and as separate extras.
                SerializableSpotItem sItem = new SerializableSpotItem(ListBookMarkHistoryView.this.item);
                intent.putExtra("SerializableSpotItem", sItem);
                intent.putExtra("spotId", item.getSpotId());
                // The enum name is sent as text; the receiving screen has to turn it back into a
                // GenreType itself.
                intent.putExtra("GenreType",item.getGenreType().name());
                // Marks the detail screen as opened from the bookmark or history list.
                intent.putExtra("IsFromBookMarkHistory",true);
                intent.putExtra("Area2Code",item.getArea2Code());
                // SINGLE_TOP reuses a SpotDetail that is already at the top of the stack instead
                // of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any exception from starting the screen becomes a short toast instead of
                    // ending the app.
                    Toast.makeText(context,context.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * setPhotoId
     * @param id
     */
    public void setPhotoId(int id){
        listPhoto.setImageResource(id);
    }

    /**
     * setPhotoBitmap
     * @param bm
     */
    public void setPhotoBitmap(Bitmap bm){
        listPhoto.setImageBitmap(bm);
    }

    /**
     * setPhotoDrawable
     * @param drawable
     */
    public void setPhotoDrawable(Drawable drawable){
        listPhoto.setImageDrawable(drawable);
    }

    /**
     * setSpotText
     * @param 名称
     */
    public void setSpotText(String text){
        // Each text setter passes its text through StringUtil.convertOmissionMark with the same
        // limit of 11 before showing it.
        String textStr = StringUtil.convertOmissionMark(text, 11);
        textSpot.setText(textStr);
    }

    /**
     * setChikuText
     * @param 地区
     */
    public void setChikuText(String text){
        String textStr = StringUtil.convertOmissionMark(text, 11);
        textChiku.setText(textStr);
    }

    /**
     * setAttributeText
     * @param 属性
     */
    public void setAttributeText(String text){
        String textStr = StringUtil.convertOmissionMark(text, 11);
        textAttribute.setText(textStr);
    }

    /**
     * setStarMark
     * @param 平均星の数、GenreType
     */
    public void setStarMark(String numberOfStar, GenreType genreType){
        // Star drawing is left to StartMarkUtil, which fills starLayout from the average and the
        // genre.
        StartMarkUtil.setStarMark(this.context, numberOfStar, this.starLayout, genreType);
    }

    /**
     * setTextColor
     * @param color
     */
    public void setTextColor(String color){
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        textSpot.setTextColor(Color.parseColor(color));
    }

    /**
     * setBtnClearVisibility
     * @param visibility
     */
    public void setBtnClearVisibility(int visibility){
        btnClear.setVisibility(visibility);
    }

    /**
     * setBtnClearOnclick
     * @param kenCode
     */
    public void setBtnClearOnclick(final String kenCode, Display d){
        // kenCode is read when the button is clicked; null and "" both lead to the single-spot
        // delete, which uses this row's item.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (kenCode != null && !kenCode.equals("")) {
                   dcb.showDeleteArea2Dialog(kenCode);
               } else {
                   dcb.showDeleteSpotDialog(item.getSpotId());
               }
            }
        });
    }

    /**
     * エリア一覧のレイアウトに変更
     */
    public void setEreaCodeRow() {

        // An area row hides the photo, stars and spot text and shows only the area title line.
        photoLayout.setVisibility(View.GONE);
        starLayout.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);
        tileLayout.setVisibility(View.VISIBLE);
        textAreaTitle.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.GONE);
    }

    /**
     * setAreaTitleText
     * @param 地区名
     */
    public void setAreaTitleText(String text){
        String textStr = StringUtil.convertOmissionMark(text, 11);
        textAreaTitle.setText(textStr);
    }

    /**
     * getView
     * @return view
     */
    public View getView(){
        return textView;
    }

    /**
     * getPhotoView
     * @return view
     */
    public View getPhotoView(){
        // Returns the photo ImageView, so callers can fill it with an image after the row is
        // built.
        return listPhoto;
    }
}
