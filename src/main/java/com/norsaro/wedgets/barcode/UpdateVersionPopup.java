/*
 * Shows a full-screen update prompt with a title, a message, an OK button that opens a link and a
 * cancel button that closes the popup. The constructor inflates the views and wires both buttons.
 * setContent then fills the texts and stores the link the OK button will open, so it needs to be
 * called before the user can press OK. When setContent is told the update is forced, it hides the
 * cancel button and the line view, leaving OK as the only choice.
 */
package com.norsaro.wedgets.barcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.activity.BaseActivity;
import com.lanlelio.ticket.R;

public class UpdateVersionPopup extends PopupWindow {

    private View contentView;
    private BaseActivity activity;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button okButton;

    private ImageView lineView;
    private boolean forceUpdate;
    private String url;

    public UpdateVersionPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
        setupWindow();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(R.layout.customdialog_update_version, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        messageView = (TextView) contentView.findViewById(R.id.dialog_message);
        okButton = (Button) contentView.findViewById(R.id.dialog_btn_ok);
        lineView = (ImageView) contentView.findViewById(R.id.imgLine);
        cancelButton = (Button) contentView.findViewById(R.id.dialog_btn_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url is read at click time, so the latest setContent value is used; the popup
                // stays shown after the viewer activity starts.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivityWithAnim(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String titleStr, String messageStr, boolean forceUpdate, String url) {
        this.forceUpdate = forceUpdate;
        this.url = url;

        titleView.setText(titleStr);
        messageView.setText(messageStr);

        if (forceUpdate) {
            lineView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, unlike the list popups, so the popup takes key input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x27, 0x00, 0x00, 0x00)));
    }

    public void showAtCenter(View parent) {
        try {
            // Any exception from showing, for instance when the parent's window is no longer
            // attached, is caught and ignored, so the call just shows nothing.
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {

        }
    }

}
