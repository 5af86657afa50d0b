/*
 * Stand-in for BottomsheetDialog of the maker's commonandroidutility library, written from this
 * app's calls: a bottom sheet listing text items; a tap reports the item's text and closes it.
 */
package com.velnetia.commonandroidutility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BottomsheetDialog extends BottomSheetDialogFragment {

    public interface BSResponseSelectedInterface {
        void itemClicked(String text);
    }

    private static final String ARG_ITEMS = "items";

    /**
     * Not kept when the framework recreates the sheet; a tap then only closes it.
     */
    private BSResponseSelectedInterface listener;

    public BottomsheetDialog() {
    }

    static BottomsheetDialog newInstance(List<String> items, BSResponseSelectedInterface listener) {
        BottomsheetDialog sheet = new BottomsheetDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ITEMS, new ArrayList<>(items));
        sheet.setArguments(args);
        sheet.listener = listener;
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        List<String> items = requireArguments().getStringArrayList(ARG_ITEMS);
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null)
                listener.itemClicked(items.get(position));
            dismiss();
        });
        return listView;
    }
}
