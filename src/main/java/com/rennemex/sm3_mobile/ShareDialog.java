/*
 * Shows a dialog with no title bar that inflates dialog_share, looks up its five share buttons and
 * highlight switch, and gives every button the single click listener passed to the constructor.
 * The caller decides what each button does, telling them apart by view id, and also handles the
 * switch; the dialog only finds and wires views, which happens once onCreate runs.
 */
package com.rennemex.sm3_mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;

public class ShareDialog extends Dialog{

    private View.OnClickListener mClickListener;
    private CharSequence[] mItems;
    private Button btnShareKakao;
    private Button btnShareImageBody;
    private Button btnShareImage;
    private Button btnShareBody;
    private Button btnSaveImage;
    private Switch switchHighlight;

    public ShareDialog(Context context, CharSequence[] items, View.OnClickListener listener) {
        super(context);
        mItems = items;
        mClickListener = listener;
        // Window features must be requested before any content is set, so this runs in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share);

        btnShareKakao = (Button) findViewById(R.id.buttonShareKakao);
        btnShareImageBody = (Button) findViewById(R.id.buttonShareImageBody);
        btnShareImage = (Button) findViewById(R.id.buttonShareImage);
        btnShareBody = (Button) findViewById(R.id.buttonShareBody);
        btnSaveImage = (Button) findViewById(R.id.buttonSaveImage);
        switchHighlight = (Switch) findViewById(R.id.switchHighlight);

        btnShareKakao.setOnClickListener(mClickListener);
        btnShareImageBody.setOnClickListener(mClickListener);
        btnShareImage.setOnClickListener(mClickListener);
        btnShareBody.setOnClickListener(mClickListener);
        btnSaveImage.setOnClickListener(mClickListener);

    }
}
