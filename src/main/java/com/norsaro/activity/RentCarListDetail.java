/*
 * Shows the details of a chartered-bus order passed in the launching Intent under "BusOrder".
 * onCreate reads the order, initViews binds the title and field views, and fillData then copies
 * the order's values into them. The order's rentBus JSON string is read twice: once with org.json
 * for the return date and time, and once with Jackson into RentBusEntity for the bus type and
 * invoice details.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.util.StringUtils;
import com.norsaro.model.BusOrder;
import com.norsaro.model.RentBusEntity;
import com.lanlelio.ticket.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RentCarListDetail extends BaseActivity implements View.OnClickListener{
    BusOrder busOrder;
    TextView orderNoText;
    TextView totalPayText;
    TextView beCityText;
    TextView enCityText;
    TextView startTimeText;
    TextView endTimeText;
    TextView startPlaceText;
    TextView endPlaceText;
    TextView carTypeText;
    TextView passengerCountText;
    TextView invoiceDetailText;
    TextView consigneeNameText;
    TextView consigneeAddressText;
    LinearLayout invoiceLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentcar_detail);
		Intent intent=getIntent();
		// Without an Intent the screen closes at once and skips all view setup.
		if(intent==null) {
			finish();
			return;
		}
		// This is null when the extra is absent; fillData then leaves every view as laid out.
		busOrder = intent.getParcelableExtra("BusOrder");
		bindTitleViews();
		initViews();
		fillData();
	}
	
	private void initViews(){
		titleText.setText("订单详情");
		rightText.setVisibility(View.GONE);
		
		orderNoText=(TextView)findViewById(R.id.tvOrderNo);
		totalPayText=(TextView)findViewById(R.id.tvTotalPay);
		beCityText=(TextView)findViewById(R.id.tvBecity);
		enCityText=(TextView)findViewById(R.id.tvEncity);
		startTimeText=(TextView)findViewById(R.id.tvStartTime);
		endTimeText=(TextView)findViewById(R.id.tvEndTime);
		startPlaceText=(TextView)findViewById(R.id.start_place);
		endPlaceText=(TextView)findViewById(R.id.end_place);
		carTypeText=(TextView)findViewById(R.id.car_type);
		passengerCountText=(TextView)findViewById(R.id.passenger_acount);
		invoiceDetailText=(TextView)findViewById(R.id.invoice_detail);
		consigneeNameText=(TextView)findViewById(R.id.consignee_name);
		consigneeAddressText=(TextView)findViewById(R.id.consignee_address);
		invoiceLayout=(LinearLayout)findViewById(R.id.invoice_layout);
	}
	
	private void fillData(){
		if(busOrder!=null){
			orderNoText.setText(busOrder.getOrderNo());
			// StringUtils.formatMoney formats the amount due before display.
			totalPayText.setText(StringUtils.formatMoney(busOrder.getShouldPayMoney()));
			beCityText.setText(busOrder.getStartCity());
			enCityText.setText(busOrder.getEndCity());
			startTimeText.setText("出发时间: "+busOrder.getStartDate()+" "+busOrder.getStartTime());
			startPlaceText.setText(busOrder.getStartStationName());
			endPlaceText.setText(busOrder.getEndStationName());
			passengerCountText.setText(String.valueOf(busOrder.getCount()));
			String rentBus=busOrder.getRentBus();
			// The JSON is parsed only when rentBus is non-empty; otherwise endTimeText keeps its
			// layout visibility.
			if(!StringUtils.isEmpty(busOrder.getRentBus()))
			{
				try {
					JSONObject resultJson = new JSONObject(busOrder.getRentBus());
					// Both keys must exist, because getString throws JSONException otherwise,
					// which is only printed and leaves the view unchanged. Both values must also
					// be non-empty, or the return line is hidden.
					if(!StringUtils.isEmpty(resultJson.getString("endDate"))&&!StringUtils.isEmpty(resultJson.getString("endTime"))){
						// The last three characters of endTime are cut, so "18:30:00" shows as
						// "18:30"; a value of three characters or fewer hides the line.
						if(resultJson.getString("endTime").length()>3){
							endTimeText.setText("返程时间: "+resultJson.getString("endDate")+" "+resultJson.getString("endTime").substring(0, resultJson.getString("endTime").length()-3));
							endTimeText.setVisibility(View.VISIBLE);
						}else
							endTimeText.setVisibility(View.GONE);
					}else
					{
						endTimeText.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This runs even when rentBus is empty or null; IOException and
			// IllegalArgumentException are only printed and leave the car type and invoice views
			// unset.
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				RentBusEntity rentBusEntity=objectMapper.readValue(rentBus, RentBusEntity.class);
				if(rentBusEntity!=null)
				{
					carTypeText.setText(rentBusEntity.getBusType());
					// The invoice title, recipient and address are filled only when the entity
					// carries invoice info.
					if(rentBusEntity.getInvoiceInfo()!=null){
						invoiceDetailText.setText(rentBusEntity.getInvoiceInfo().getTitle());
						consigneeNameText.setText(rentBusEntity.getInvoiceInfo().getRecipients());
						consigneeAddressText.setText(rentBusEntity.getInvoiceInfo().getAddress());
					}
				}
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
		
	}

}
