/*
 * Binds saved search terms into history rows. Each row's text comes from the keyword list by
 * cursor position, not from cursor columns, so the list must line up with the cursor's rows.
 * Tapping a row runs a search on the host activity. Tapping the close image deletes the term from
 * SearchHistory and asks the host to reload its history. nType picks which activity class the
 * context is cast to.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SearchHistoryAdapter extends CursorAdapter {

    private Context mContext = null;
    private List<String> items;
    private TextView text;
    private ImageView image;
    /**
     * 0 is PaperSelectFlipActivity, 1 PaperViewTabletActivity, 2 SearchListTabletActivity and 3
     * PaperZoomSwipePageActivity. Any other value skips the activity call, and a context of a
     * different class makes the cast throw.
     */
    private int nType = 0;
    private String mKeyword = null;
    private LinearLayout linearSearch;
    private MyApplication mApp = null;
    private SearchHistory db;

    public SearchHistoryAdapter(Context mContext, Cursor c,
                                List<String> keywords, int NameType_ad) {
        // false means the adapter is created without auto-requery.
        super(mContext, c, false);
        this.mContext = mContext;
        this.items = keywords;
        this.nType = NameType_ad;
        mApp = (MyApplication) mContext.getApplicationContext();
        db = new SearchHistory(mContext);
    }


    @Override
    public void bindView(View arg0, Context arg1, Cursor arg2) {
        // These fields are reassigned on every bind, so the listeners read the keyword from the
        // view's tag instead of from shared state.
        linearSearch = (LinearLayout) arg0.findViewById(R.id.linearSearch);
        text = (TextView) arg0.findViewById(R.id.tvHistory);
        image = (ImageView) arg0.findViewById(R.id.imageClose);

        Cursor cursor = arg2;
        text.setText(items.get(cursor.getPosition()));

        linearSearch.setTag(items.get(cursor.getPosition()));
        linearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mKeyword = (String) v.getTag();
                // When checkNetworkStatus returns 0, the tap is ignored and no search starts.
                if(mApp.checkNetworkStatus()==0)
                    return;

                switch (nType) {
                    case 0:
                        ((PaperSelectFlipActivity) mContext).search(mKeyword);
                        break;
                    case 1:
                        ((PaperViewTabletActivity) mContext).search(mKeyword);
                        break;
                    case 2: // tablet search 계열
                        ((SearchListTabletActivity) mContext).search(mKeyword);
                        break;
                    case 3:
                        ((PaperZoomSwipePageActivity) mContext)
                                .search(mKeyword);
                        break;

                    default:
                        break;
                }

            }
        });

        image.setTag(items.get(cursor.getPosition()));
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mKeyword = (String) v.getTag();
                // The row is deleted before the network check, so it is removed even offline; only
                // the reload of the history list is skipped then.
                db.deleteInfo(new SearchHistoryInfo(mKeyword));
                db.close();

                if(mApp.checkNetworkStatus()==0)
                    return;

                switch (nType) {
                    case 0:
                        ((PaperSelectFlipActivity) mContext).loadHistory("");
                        break;
                    case 1:
                        ((PaperViewTabletActivity) mContext).loadHistory("");
                        break;
                    case 2: // tablet search 계열
                        ((SearchListTabletActivity) mContext).loadHistory("");
                        break;
                    case 3:
                        ((PaperZoomSwipePageActivity) mContext)
                                .loadHistory("");
                        break;

                    default:
                        break;
                }

            }
        });

    }

    @Override
    public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) arg0 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: bindView fills the view and the list attaches it.
        return inflater.inflate(R.layout.history, arg2, false);
    }


}
