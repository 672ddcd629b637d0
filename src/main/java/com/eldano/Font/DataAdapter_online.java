/*
 * Fills each row of the online font list from a cursor row. Besides the size text, the preview
 * named by img1 and the traditional and English markers, it shows a download flag and a "good"
 * flag. A zero clears a flag's image, and any other value sets it.
 */
package com.eldano.Font;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Unlike DataAdapter_bendi, it also needs the download and good columns in the cursor.
 */
class DataAdapter_online extends SimpleCursorAdapter {

	public DataAdapter_online(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView_font_img1 = (ImageView) view
				.findViewById(R.id.imageView_font_img1);
		TextView textView_font_size = (TextView) view
				.findViewById(R.id.textView_font_size);
		ImageView imageView_flag_download = (ImageView) view
				.findViewById(R.id.imageView_flag_download);
		ImageView imageView_flag_good = (ImageView) view
				.findViewById(R.id.imageView_flag_good);
		ImageView imageView_traditional = (ImageView) view
				.findViewById(R.id.imageView_fan);
		ImageView imageView_english = (ImageView) view
				.findViewById(R.id.imageView_ying);
		imageView_font_img1.setImageResource(view.getResources().getIdentifier(
				cursor.getString(cursor.getColumnIndex("img1")), "drawable",
				"com.eldano.Font"));
		textView_font_size
				.setText(cursor.getString(cursor.getColumnIndex("size")));
		if (cursor.getInt(cursor.getColumnIndex("traditional")) == 0) {
			imageView_traditional.setImageResource(R.drawable.zz_list_fan_no);
		} else {
			imageView_traditional.setImageResource(R.drawable.zz_list_fan_yes);
		}
		if (cursor.getInt(cursor.getColumnIndex("english")) == 0) {
			imageView_english.setImageResource(R.drawable.zz_list_ying_no);
		} else {
			imageView_english.setImageResource(R.drawable.zz_list_ying_yes);
		}
		// The flag is set to null on 0 so that recycled list items do not keep the previous row's
		// download mark.
		if (cursor.getInt(cursor.getColumnIndex("download")) == 0) {
			imageView_flag_download.setImageDrawable(null);
		} else {
			imageView_flag_download
					.setImageResource(R.drawable.zz_flag_download_x);
		}
		// The query feeding this adapter must select "good"; BendiActivity's query leaves it out,
		// so only this adapter reads it.
		if (cursor.getInt(cursor.getColumnIndex("good")) == 0) {
			imageView_flag_good.setImageDrawable(null);
		} else {
			imageView_flag_good.setImageResource(R.drawable.zz_flag_good_x);
		}
	}

}
