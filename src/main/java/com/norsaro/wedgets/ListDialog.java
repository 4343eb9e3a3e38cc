/*
 * Base dialog with an optional title row, a list view and optional OK and Cancel buttons, laid out
 * from dialog_listview_layout. The constructor stores the items and flags and builds the views at
 * once, and subclasses fill listView. OK dismisses the dialog and then calls the confirm listener
 * if one is set, while Cancel only dismisses.
 */
package com.norsaro.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.ticket.R;

import java.util.List;

public abstract class ListDialog<T> extends Dialog implements android.view.View.OnClickListener {

    protected Context context;

    protected TextView titleView;

    protected ListView listView;

    protected Button cancelButton;
    protected Button okButton;
    protected OnConfirmListener listener;
    protected List<T> items;
    private boolean showButtons = false;
    private boolean showTitle = false;

    public ListDialog(Context context, List<T> items, boolean showTitle, boolean showButtons) {
        super(context, R.style.dialog_trans);
        this.context = context;
        this.items = items;
        // The flags are stored before initView because it reads them; initView also runs inside
        // this constructor, so an override in a subclass runs before that subclass's own field
        // initializers.
        this.showTitle = showTitle;
        this.showButtons = showButtons;
        initView(this.context);
    }

    protected void initView(Context context) {
        // The window title is removed before setContentView, as Android requires for window
        // features; titles then go through titleView instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_listview_layout);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // Made visible only when requested; otherwise the row keeps the visibility given in the
        // layout.
        if (showTitle) {
            findViewById(R.id.layout_Title).setVisibility(View.VISIBLE);
        }
        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        if (showButtons)
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView1);
    }

    @Override
    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCancel:
                onCancelClick();
                break;
            case R.id.btnOK:
                confirm();
        }
    }

    protected void confirm() {
        this.dismiss();
        if (listener != null)
            listener.onConfirm();
    }

    protected void onCancelClick() {
        this.dismiss();
    }


    public interface OnConfirmListener {
        void onConfirm();
    }


}
