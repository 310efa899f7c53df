/*
 * Supplies one row view per Article to an AdapterView, showing a title line and the contents text.
 * When an article's contents are empty, getView asks the server's article_space_data.php for them,
 * and the callback writes the result into the shared Article so later binds use it directly. The
 * Context must be a GapanSearchListActivity, which supplies the server address and ID and receives
 * row clicks through MakeArticle.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GapanSearchArticleListViewAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Article> mlistArticle = null;
    public int mSelectedIndex = 0;
    private final int resId;
    private String mMediaName;
    private String mDate;
    private String mKeyword;
    LayoutInflater inflator;

    public GapanSearchArticleListViewAdapter(Context context, int resource, List<Article> list, String mediaName, String date, String keyword) {
        this.mContext = context;
        this.mlistArticle = list;
        this.resId = resource;
        this.mMediaName = mediaName;
        this.mDate = date;
        this.mKeyword = keyword;
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mlistArticle.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the article's serial string, not the Article itself.
        return mlistArticle.get(position).serial;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            // Recycled rows are reused as they are; only a missing view is inflated from resId.
            v = inflator.inflate(resId, null);
        }

        final Article ar = mlistArticle.get(pos);
        AQuery aquery = new AQuery(v.getContext());

        final TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
        tvTitle.setText(ar.title);

        final TextView tvContents = (TextView) v.findViewById(R.id.textViewContents);
        // The tag records which Article this recycled row shows now, so the async callback can
        // tell whether the row still belongs to it.
        tvContents.setTag(ar);

        String contents = ar.contents;

        // Empty contents means the text is not loaded yet; the request repeats on each bind until
        // a response fills it in.
        if (contents.isEmpty()) {

            String STR_URL = ((GapanSearchListActivity) mContext).mApp.getServerAddr() + "article_space_data.php";

            Map<String,  String> map1 = new HashMap<String,  String>();
            map1.put("serial", ar.serial);
            map1.put("content_coordinates", "false");
            map1.put("smid", ((GapanSearchListActivity) mContext).mApp.mID);

            final String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

            aquery.ajax(STR_URL, map1, JSONArray.class, new AjaxCallback<JSONArray>(){
                public void callback(String strUrl, JSONArray jsonArr, AjaxStatus status){
                    // A non-200 status or a null array leaves contents empty, so the row retries
                    // on its next bind.
                    if(status.getCode() == 200){

                        if(jsonArr != null) {

                            try {
                                // Every element overwrites the same Article, so the last object in
                                // the array wins.
                                for(int i = 0; i < jsonArr.length(); i++)  {
                                    JSONObject jsonObject = jsonArr.getJSONObject(i);

                                    if(jsonObject != null) {

                                        // The Article is updated even if its row has been
                                        // recycled, so the data is kept for the next time it is
                                        // shown.
                                        ar.contents = jsonObject.getString("sp_content");
                                        ar.pageCode = jsonObject.getString("pageSerial");
                                        ar.title = jsonObject.getString("title");
                                        String imgPath = "https://search.solr.api.example/nsearch/paperDown?filepath="
                                                + ar.serial + "&userid=" + MyApplication.mID + "&au=1";
                                        ar.imgServerPath = imgPath;

                                        // The row may now show another article; leave its views alone.
                                        if (tvContents.getTag() != ar) {
                                            continue;
                                        }
                                        tvContents.setText(ar.contents);

                                        String apdtDate = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6)
                                                + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase() + "\uba74";
                                        tvTitle.setText(apdtDate);

                                    }
                                }
                            } catch (JSONException e) {
                                // A parse error only prints the stack trace and skips the
                                // remaining elements.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        } else {
            tvContents.setText(contents);

            // Same label as in the callback; it replaces the article title that was set earlier.
            String apdtDate = mlistArticle.get(pos).serial.substring(0, 4) + "-" + mlistArticle.get(pos).serial.substring(4, 6)
                    + "-" + mlistArticle.get(pos).serial.substring(6, 8) + " " + mlistArticle.get(pos).serial.substring(12, 15).toUpperCase() + "\uba74";

            tvTitle.setText(apdtDate);
        }

        // The listener is replaced on every bind, so a recycled view opens the serial at its
        // current position.
        v.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GapanSearchListActivity)mContext).MakeArticle(mlistArticle.get(pos).serial);
            }
        } );

        return v;
    }
}
