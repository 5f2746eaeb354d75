/*
 * Builds a Dialog around a ListView anchored at the bottom of the screen. init must run first,
 * because setItems, show and dismiss use the dialog and the list it creates. A tap records its
 * position as chosen and forwards it to the listener. Colours are applied whenever the adapter
 * draws a row.
 */
package com.drarodor.cloud2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list of choices at the bottom of the screen. Item i is drawn in itemColors[i % length]; the
 * item chosen last is drawn in the highlight colour.
 */
public class ListPopupDialog {
    private final Context context;
    private Dialog dialog;
    private ListView listView;
    /**
     * The empty arrays let getView run before any setter has been called.
     */
    private String[] items = new String[0];
    private int[] itemColors = new int[0];
    /**
     * Stays 0 until set, which draws the chosen row in a fully transparent colour.
     */
    private int highlightColor;
    /**
     * -1 matches no row, so nothing is highlighted until the first tap.
     */
    private int chosen = -1;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ListPopupDialog(Context context) {
        this.context = context;
    }

    public void init() {
        dialog = new Dialog(context);
        listView = new ListView(context);
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing refreshes the list here, so the new highlight appears only when rows are
                // drawn again, for example after the next setItems.
                chosen = position;
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setItems(String[] items) {
        this.items = items;
        // simple_list_item_1 inflates a TextView, which makes the cast in getView hold.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The highlight takes precedence over the per-item colour.
                if (position == chosen) {
                    view.setTextColor(highlightColor);
                } else if (itemColors.length > 0) {
                    // For example, colours {red, blue} with five items give red, blue, red, blue,
                    // red for rows 0 to 4.
                    view.setTextColor(itemColors[position % itemColors.length]);
                }
                return view;
            }
        });
    }

    /**
     * Colours are read at draw time, so they must be set before rows are drawn or be followed by a
     * redraw.
     */
    public void setItemColors(int[] itemColors) {
        this.itemColors = itemColors;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
