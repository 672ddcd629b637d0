/*
 * Fills each row of the downloaded-fonts list in BendiActivity from the cursor row. bindView sets
 * every view itself: the size text, the preview image named by img1, the in-use flag, and the
 * traditional and English markers.
 */
package com.eldano.Font;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The cursor must include the columns size, img1, isUsing, traditional and english.
 */
class DataAdapter_bendi extends SimpleCursorAdapter {

	public DataAdapter_bendi(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView_font_img1 = (ImageView) view
				.findViewById(R.id.imageView_font_img1);
		TextView textView_font_size = (TextView) view
				.findViewById(R.id.textView_font_size);
		ImageView imageView_traditional = (ImageView) view
				.findViewById(R.id.imageView_fan);
		ImageView imageView_english = (ImageView) view
				.findViewById(R.id.imageView_ying);
		ImageView imageView_flag_using = (ImageView) view.findViewById(R.id.imageView_flag_using);
		textView_font_size
				.setText(cursor.getString(cursor.getColumnIndex("size")));
		// img1 holds the name of a drawable resource, which is resolved to a resource id in this
		// package.
		imageView_font_img1.setImageResource(view.getResources().getIdentifier(
				cursor.getString(cursor.getColumnIndex("img1")), "drawable",
				"com.eldano.Font"));
		// Clearing the flag matters because list items are recycled; otherwise a reused view would
		// keep the previous row's in-use flag.
		if (cursor.getInt(cursor.getColumnIndex("isUsing")) == 0) {
			imageView_flag_using.setImageDrawable(null);
		} else {
			imageView_flag_using
					.setImageResource(R.drawable.zz_flag_using_x);
		}
		// Any nonzero value counts as yes, for this column and for english.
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
	}

}
