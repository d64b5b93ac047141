/*
 * Shows a list of plots passed in through the fragment arguments, each row with its plot text and,
 * when present, an average star rating, and hands a tapped plot back to MainActivity. The factory
 * stores the list as a Serializable under KEY_LIST and onCreateView reads it back, so the list
 * survives fragment recreation through the arguments rather than a field. Row clicks find the plot
 * by the row id, which the adapter sets equal to the position.
 */
package com.dradato.storygen.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.polydata.domain.BasicPoly;
import com.dradato.storygen.R;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment {

    /**
     * The factory and onCreateView must use this same key for the list to round-trip through the
     * arguments.
     */
    public static String KEY_LIST = "list";
    /**
     * Create the fragment through this factory rather than the constructor, because onCreateView
     * expects the list to already be in the arguments.
     */
    public static ListFragment fragment(ArrayList<BasicPoly> polyList) {
        ListFragment fragment = new ListFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_LIST, polyList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plot_list, container, false);

        // The cast is unchecked; the list comes back exactly as the factory stored it, so the
        // adapter and click listener index into that list.
        final List<BasicPoly> list = (List<BasicPoly>) getArguments().getSerializable(KEY_LIST);
        ListView propertiesList = (ListView) view.findViewById(R.id.propertiesList);
        propertiesList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                // Ids equal positions, which the click listener below relies on when it calls
                // list.get((int) id).
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a reused view keeps its earlier state; both branches below
                // therefore set the rating bar's visibility explicitly.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.plot_item, null);
                }

                BasicPoly entry = list.get(position);

                RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                if (!entry.containsKey("avg")) {
                    ratingBar.setVisibility(View.GONE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    // Going through a string lets avg be stored either as a number or as text;
                    // MainActivity stores it as text, so "3.5" gives three and a half stars.
                    ratingBar.setRating(Float.parseFloat("" + entry.fetch("avg")));
                }

                TextView item = (TextView) convertView.findViewById(R.id.item);
                String text = "";

                // String concatenation turns a missing plot value into the text "null" instead of
                // throwing.
                text += entry.fetch("plot");

                // Html.fromHtml decodes entities and tags, and appending "" flattens the styled
                // result to plain text, so formatting such as bold is dropped.
                text = Html.fromHtml(text) + "";

                item.setText(text);

                return convertView;
            }
        });

        propertiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BasicPoly entry = list.get((int) id);
                // The host must be MainActivity or this cast throws.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showPlot(entry);
            }
        });
        return view;
    }
}
