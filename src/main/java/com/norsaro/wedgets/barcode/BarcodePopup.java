/*
 * Shows one or more ticket numbers as generated code images in a full-screen popup list. show puts
 * up a loading dialog through DialogHelper, splits the comma-separated ticket string into codes
 * and hands them to BarcodeAdapter, whose getView asks BarcodeBitmap to build each image
 * asynchronously. Each row's content stays invisible until its bitmap arrives, and the loading
 * dialog is dismissed when the last row's image succeeds or when any generation fails. single
 * selects a QR code row with a logo, while several tickets become CODE_128 barcodes in framed
 * rows.
 */
package com.norsaro.wedgets.barcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.miteza.barcodeagent.BarcodeBitmap;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.wedgets.DialogHelper;
import com.norsaro.wedgets.DotView;
import com.lanlelio.ticket.R;

public class BarcodePopup extends PopupWindow {
	
	private View contentView;
	private LinearLayout container;
	private BarcodeAdapter adapter;
	FragmentActivity activity;
	private int width;
	private int height;
	private Button returnButton;
	private ListView listView;
	private DialogHelper dialog;

	public BarcodePopup(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		// Sizes are in dp and are converted to pixels only when an image is requested; 240×240
		// suits the square QR code, and BarcodeAdapter lowers height to 96 for barcodes.
		this.width = 240;
		this.height = 240;
		initViews();
		setupWindow();
	}
	
	protected void setupWindow() {
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
        // A fully transparent background keeps the activity visible around the popup's content.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x0, 0x0, 0x0, 0x0)));
	}
	
	private void initViews() {
		contentView = activity.getLayoutInflater().inflate(R.layout.pop_code_layout, null);
		container = (LinearLayout) contentView.findViewById(R.id.layout_Container);
		listView = (ListView) contentView.findViewById(R.id.listView);
		returnButton = (Button) contentView.findViewById(R.id.btnReturn);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void show(View anchor, String ticketNo, boolean single) {
		if (anchor == null)
			return;
		
        // The adapter's callbacks dismiss the loading dialog through this field, so it has to be
        // set before the adapter is attached below.
        dialog = new DialogHelper(activity);
        dialog.showResource(R.string.loading);
		
		if (!single) {
			container.setBackgroundResource(R.color.c_dadfdf);
			listView.setDividerHeight(ToastUtils.dipToPx(activity, 10));
		}
        String[] ticketNumbers = null;
        // A null or empty ticketNo leaves ticketNumbers null, which BarcodeAdapter treats as zero
        // rows; "A1,B2" gives two codes.
        if (!StringUtils.isEmpty(ticketNo))
        	ticketNumbers = ticketNo.split(",");
		adapter = new BarcodeAdapter(activity, ticketNumbers, single);
		listView.setAdapter(adapter);
		showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	class BarcodeAdapter extends BaseAdapter {

		boolean single;
		String[] codes;
		Context context;
		BarcodeFormat format = BarcodeFormat.QR_CODE;
		
		@Override
		public Object getItem(int position) {
			return this.getCodeText(position);
		}

		public BarcodeAdapter(Context context, String[] codes, boolean single){
			super();
			this.context = context;
			this.codes = codes;
			this.single = single;
			// This writes the popup's shared height field, so in multi mode each barcode is
			// requested at 240×96 dp instead of 240×240.
			if (!single) {
				this.format = BarcodeFormat.CODE_128;
				height = 96;
			}
		}
		
		@Override
		public int getCount() {
			return codes == null ? 0 : codes.length;
		}

		public String getCodeText(int position) {
			return codes[position];		
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BarcodeViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.pop_barcode, parent, false);
				viewHolder = new BarcodeViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BarcodeViewHolder) convertView.getTag();
			}
			// In single mode only the last row hides its dotted separator; in multi mode the else
			// branch below hides it in every row.
			if (position == codes.length - 1)
				viewHolder.dotLine.setVisibility(View.GONE);
			else
				viewHolder.dotLine.setVisibility(View.VISIBLE);
			if (single) {
				viewHolder.logoImage.setVisibility(View.VISIBLE);
				viewHolder.infoText.setText("旅客凭此二维码上车");
				viewHolder.contentLayout.setPadding(0, 0, 0, 0);
			} else {
				viewHolder.logoImage.setVisibility(View.GONE);
				viewHolder.infoText.setText(codes[position]);
				viewHolder.infoText.setPadding(0, 0, 0, 0);
				viewHolder.contentLayout.setPadding(0, ToastUtils.dipToPx(context, 10), 0, ToastUtils.dipToPx(context, 10));
				viewHolder.contentLayout.setBackgroundResource(R.drawable.bg_circle_frame);
				viewHolder.dotLine.setVisibility(View.GONE);
			}
			// The content stays hidden until onSuccess sets a bitmap and makes it visible.
			viewHolder.contentLayout.setVisibility(View.INVISIBLE);

			// build the code image with the chosen format and size, then hand it to the callback
			BarcodeBitmap.Builder builder = new BarcodeBitmap.Builder(codes[position]);
			builder.setFormat(format).setSize(ToastUtils.dipToPx(activity, width), ToastUtils.dipToPx(activity, height)).generate(new BarcodeBitmap.BarcodeCallback() {
				
				@Override
				public void onSuccess(BarcodeBitmap barcode) {					
					// A null barcode leaves the row invisible, yet at the last position the
					// loading dialog is still closed below.
					if (barcode != null) {
						viewHolder.codeImage.setImageBitmap(barcode.getBitmap());
						viewHolder.contentLayout.setVisibility(View.VISIBLE);
					}
					// Tied to the last position only, so the loading dialog closes once the last
					// row's image has been generated, whatever the state of earlier rows.
					if (position == codes.length - 1 && context != null && dialog != null) {
						dialog.dismissDialog();
					}
				}
				
				@Override
				public void onFailure(String error) {
					// Any single failure shows the error text and closes the loading dialog, even
					// while other rows are still generating.
					ToastUtils.showToast(activity, error);
					if (dialog != null)
						dialog.dismissDialog();
				}
			});
			return convertView;
		}
		
		public class BarcodeViewHolder {
			public final View rootView;
			public final LinearLayout contentLayout;
			public final ImageView codeImage;
			public final ImageView logoImage;
			public final TextView infoText;
			public final DotView dotLine;
			
			public BarcodeViewHolder(View convertView) {
				this.codeImage = (ImageView) convertView.findViewById(R.id.imgCode);
				this.logoImage = (ImageView) convertView.findViewById(R.id.imgLogo);
				this.infoText = (TextView) convertView.findViewById(R.id.tvInfo);
				this.dotLine = (DotView) convertView.findViewById(R.id.dtvLine);
				this.contentLayout = (LinearLayout) convertView.findViewById(R.id.rlContent);
				this.rootView = convertView;
			}
		}
	}
}
