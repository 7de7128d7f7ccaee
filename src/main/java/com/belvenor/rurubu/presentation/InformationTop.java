/*
 * Builds the information menu as a list of three rows: the in-app explanation screen, an external
 * web page, and a mail inquiry. Each RowItem carries an icon, a label, an arrow flag and a
 * ready-made Intent. The inner ListAdapter inflates each row, fills it from its RowItem and starts
 * that row's Intent on click.
 */
package com.belvenor.rurubu.presentation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * InformationTop
 * インフォメーション画面
 */
public class InformationTop extends OptionMenuWithListActivity {

    private String TAG = "rurubu.presentation";
    private String CLASSNAME = "Information: ";

    /**
     * onCreate
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_top);

        // Rows appear in the order they are added: explanation, web page, mail.
        List<InformationTop.RowItem> itemList = new ArrayList<InformationTop.RowItem>();
        InformationTop.RowItem rowAppriExplain = new InformationTop.RowItem();
        rowAppriExplain.itemIntent = intentExplainApri();
        rowAppriExplain.itemText = getString(R.string.information_item_appri);
        // Only the row that opens a screen inside the app shows the arrow.
        rowAppriExplain.isArrowVisible = true;
        rowAppriExplain.itemImageId = R.drawable.info_about_app;

        itemList.add(rowAppriExplain);
        InformationTop.RowItem rowTwitter = new InformationTop.RowItem();
        rowTwitter.itemIntent = intentTwitter();
        rowTwitter.itemText = getString(R.string.information_item_twitter);
        rowTwitter.isArrowVisible = false;
        rowTwitter.itemImageId = R.drawable.info_twitter;

        itemList.add(rowTwitter);
        InformationTop.RowItem rowEmail = new InformationTop.RowItem();
        rowEmail.itemIntent = intentInquiry();
        rowEmail.itemText = getString(R.string.information_item_email);
        rowEmail.isArrowVisible = false;
        rowEmail.itemImageId = R.drawable.info_mail;

        itemList.add(rowEmail);

        // The application context is used only for inflating rows; starting activities goes
        // through this activity.
        InformationTop.ListAdapter adapter = new InformationTop.ListAdapter(getApplicationContext(), itemList);
        setListAdapter(adapter);
    }
    /**
     * intentExplainApri
     * @return intent アプリについて
     */
    private Intent intentExplainApri() {

        Intent intent = new Intent(this,InformationApriExplain.class);
        return intent;
    }

    /**
     * intentTwitter
     * @return intent twitter
     */
    private Intent intentTwitter() {
        // A fixed web address opened with ACTION_VIEW, so the device picks an app that can show
        // it.
        Uri uri = Uri.parse("http://twitter.com/example_info");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * intentInquiry
     * @return intent お問い合わせ
     */
    private Intent intentInquiry() {
        // The string resource holds the target URI for ACTION_SENDTO; the subject line is added as
        // an extra.
        String emailAddress = getString(R.string.information_inquiry_mail);
        Uri uri = Uri.parse(emailAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.information_mail_subject));
        return intent;
    }

    /*
     * RowItemのデータを保持するためのクラス
    */
   private class RowItem {

       /** アイコン画像を設定 */
       int itemImageId;
       /** テキストを設定 */
       String itemText;
       /** アローの表示、非表示を判定 */
       Boolean isArrowVisible;
       /** 画面遷移先を設定 */
       Intent itemIntent;
   }

   /*
    * Rowの要素を設定
    */
   class ListAdapter extends ArrayAdapter<RowItem> {

       private LayoutInflater mInflater;
       private ImageView imgMore;
       private TextView txtArea;

       /**
        * コンストラクタ
        * @param context
        * @param objects
        */
       public ListAdapter(Context context, List<RowItem> objects) {
           // The resource id is 0 because getView inflates its own row layout and never uses
           // ArrayAdapter's default view.
           super(context, 0, objects);
           mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       }

       /* 
        * (非 Javadoc)
        * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
        */
      @Override
       public View getView(int position, View convertView, ViewGroup parent) {

           // Reused row views keep their layout; every field and the click listener are set again
           // below, so a reused row shows the current item.
           if (convertView == null) {
               convertView = mInflater.inflate(R.layout.listview_information, null);
           }
           final RowItem info = getItem(position);
           if (info != null) {
               ImageView imageView = (ImageView) convertView.findViewById(R.id.information_image);
               imageView.setImageResource(info.itemImageId);

               txtArea = (TextView) convertView.findViewById(R.id.txt_list_title);
               txtArea.setText(info.itemText);

               imgMore = (ImageView) convertView.findViewById(R.id.img_btn_more);
               // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without it
               // stay the same width; a null isArrowVisible would throw on unboxing, and all three
               // rows set it.
               int arrowVisibility = info.isArrowVisible ? View.VISIBLE : View.INVISIBLE;
               imgMore.setVisibility(arrowVisibility);

               convertView.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                       final Intent intent = info.itemIntent;
                           // ListAdapter is an inner class, so this call starts the activity
                           // through the enclosing InformationTop.
                           startActivity(intent);
                   }
               });
           }
           return convertView;
       }
   }
}
