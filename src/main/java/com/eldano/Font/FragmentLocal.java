/*
 * Lists rows of the online table whose download column is 1 and opens DetailActivity for a tapped
 * row. onResume runs the query and binds a fresh adapter each time, and onPause closes that
 * cursor. The click handler runs the same query again and takes the row at the tapped position, so
 * it depends on both queries returning rows in the same order.
 */
package com.eldano.Font;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class FragmentLocal extends Fragment {
    private ListView listViewLocal;
    private MySqlite mySqlite;
    private Context context;
    /**
     * Opened in onResume and closed in onPause, so it is only valid while the fragment is resumed.
     */
    Cursor cursor;

    /**
     * Returns a new instance of this fragment.
     */
    public static FragmentLocal newInstance() {
        FragmentLocal fragment = new FragmentLocal();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so the click listener and onResume can use it.
        mySqlite = new MySqlite(getActivity());
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_local, container, false);
        listViewLocal = (ListView) rootView.findViewById(R.id.listView_local);

        listViewLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Queries afresh instead of using the adapter's cursor. The tapped position
                // selects the matching row only while this query returns the list's rows in the
                // same order.
                Cursor cs = mySqlite.Select("online", new String[]{"_id", "img1", "isUsing", "download", "size", "traditional", "english"}, "download=?", new String[]{"1"});
                if (cs.moveToPosition(position)) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("_id", cs.getInt(cs.getColumnIndex("_id")));
                    startActivity(intent);
                }
                cs.close();
                mySqlite.close();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        cursor = mySqlite.Select("online", new String[]{"_id", "img1", "isUsing", "download", "size", "traditional", "english"}, "download=?", new String[]{"1"});
        // bindView below sets every view itself without calling super, so these column-to-view
        // pairs do not drive what is shown.
        DataAdapterLocal simpleCursorAdapter = new DataAdapterLocal(context, R.layout.listview_item_local, cursor, new String[]{"img1", "isUsing"}, new int[]{R.id.imageView_title, R.id.textView_tag});
        listViewLocal.setAdapter(simpleCursorAdapter);
        mySqlite.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        cursor.close();
    }

    class DataAdapterLocal extends SimpleCursorAdapter {
        public DataAdapterLocal(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            ImageView imageViewTitle = (ImageView) view.findViewById(R.id.imageView_title);
            ImageView imageViewMenu = (ImageView) view.findViewById(R.id.imageView_menu);
            TextView textViewSummy = (TextView) view.findViewById(R.id.textView_summy);
            TextView textViewSize = (TextView) view.findViewById(R.id.textView_size);
            TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
            Resources res = view.getResources();
            String resName = c.getString(c.getColumnIndex("img1"));
            // Looks up a drawable by the name stored in img1. getIdentifier returns 0 when no
            // drawable has that name.
            final int returnedId = res.getIdentifier(resName, "drawable", "com.eldano.Font");
            imageViewTitle.setImageResource(returnedId);
            textViewSize.setText(getString(R.string.size) + c.getString(c.getColumnIndex("size")));
            int isUsing = c.getInt(c.getColumnIndex("isUsing"));
            // The tag is cleared for other rows because list rows are reused, and a recycled view
            // would otherwise keep an earlier row's label.
            if (isUsing == 1) {
                textViewTag.setText(R.string.using);
            } else {
                textViewTag.setText(null);
            }
            // A traditional value of 0 lists two scripts; any other value adds the third.
            if (c.getInt(c.getColumnIndex("traditional")) == 0) {
                textViewSummy.setText("英,简体");
            } else {
                textViewSummy.setText("英,简体,繁体");
            }

        }
    }
}
