/*
 * Fetches the list of question types from the server, shows them in a grid, and returns the one
 * the user taps by posting a SelectQTypeEvent on the default EventBus and closing. The loaded list
 * is kept in questionTypes, and that same list instance is handed to the adapter, so a grid
 * position indexes both. A failed load shows a tip whose reload action repeats the request through
 * onReloadClick.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsaro.event.SelectQTypeEvent;
import com.norsaro.model.QuestionType;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.StringUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView typeGrid;
    /**
     * Null until the first successful load, and replaced by a new list on every successful load.
     */
    ArrayList<QuestionType> questionTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiontype);
        subTag = "QuestionTypeActivity";
        bindTitleViews();
        titleText.setText(R.string.ask_type);
        rightLayout.setVisibility(View.GONE);
        initViews();
        bindLoadingViews();
        loadQuestionTypes();
    }

    private void initViews() {
        typeGrid = (GridView) findViewById(R.id.type_gv);
        // The adapter starts with no list, so the grid shows zero items until a load succeeds.
        typeAdapter = new QuestionTypeAdapter(this);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(this);
    }

    private void loadQuestionTypes() {
        HashMap<String, String> params = new HashMap<>();
        // Both filter values are sent as the string "0".
        params.put("isSpecial", String.valueOf(0));
        params.put("source", String.valueOf(0));

        subscriptions.add(webApi.getHelpType(MyRequestBody.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // The loading layout is hidden for any server answer, success or not;
                            // only a thrown error leaves it to showTips.
                            loadingLayout.setVisibility(View.GONE);
                            if ("0000".equals(result.getResultCode())) {
                                // A fresh list is built on each success, and a null payload yields
                                // an empty grid rather than an error.
                                questionTypes = new ArrayList<QuestionType>();
                                if (result.getObject() != null) {
                                    questionTypes.addAll(result.getObject());
                                }
                                typeAdapter.setTypes(questionTypes);
                            } else {
                                // A non-success result code shows a tip with a return action,
                                // while a request error below offers reload instead.
                                showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                            }
                        },
                        (Throwable throwable) -> {
                            showTips(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                        }));
    }


    @Override
    protected void onReloadClick() {
        loadQuestionTypes();
    }

    QuestionTypeAdapter typeAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid only has items after questionTypes was set and handed to the adapter, so the
        // tapped position indexes the same list.
        QuestionType type = questionTypes.get(position);
        // The screen that opened this one receives the choice through the event; nothing is
        // returned as an activity result.
        EventBus.getDefault().post(new SelectQTypeEvent(type));
        finish();
    }

    class QuestionTypeAdapter extends BaseAdapter {
        ArrayList<QuestionType> types;
        Context context;

        public QuestionTypeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports zero items while no list has been set, so getView is not reached before a
            // load.
            return types == null ? 0 : types.size();
        }

        public void setTypes(ArrayList<QuestionType> types) {
            this.types = types;
            // Redraws the grid with the new list.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context.getApplicationContext())
                        .inflate(R.layout.item_questiontype, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A type with an empty name is shown as 未知 so the cell is never blank.
            if (StringUtils.isEmpty(types.get(position).getName())) {
                holder.nameView.setText("未知");
            } else {
                holder.nameView.setText(types.get(position).getName());
            }

            return convertView;
        }

        public class ViewHolder {
            TextView nameView;
        }
    }
}
