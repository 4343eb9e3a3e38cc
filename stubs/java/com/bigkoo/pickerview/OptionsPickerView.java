/*
 * Replacement for pickerview's option picker (com.bigkoo.pickerview.OptionsPickerView), which no
 * registry serves: show() lists the options it was given in a dialog and calls back the index
 * chosen.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options = new ArrayList<>();
    private boolean cancelable = true;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options) {
        this.options = options;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        // Calls back on the tap itself, with 0 for the other two levels, whereas pickerview shows
        // scroll wheels and calls back only on its confirm button.
        new AlertDialog.Builder(context).setCancelable(cancelable).setItems(labels, (dialog, which) -> {
            if (listener != null) {
                listener.onOptionsSelect(which, 0, 0);
            }
        }).show();
    }
}
