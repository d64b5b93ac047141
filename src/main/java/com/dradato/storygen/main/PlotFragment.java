/*
 * Displays one plot taken from the fragment's arguments and wires three buttons. New plot asks
 * MainActivity for another random plot, vote opens MainActivity's vote dialog for this plot, and
 * add favorite stores the plot in Core and shows a toast. The plot travels as a Serializable in
 * the arguments Bundle, so it comes back when the system recreates the fragment.
 */
package com.dradato.storygen.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.domain.BasicPoly;
import com.dradato.storygen.R;
import com.dradato.storygen.core.Core;

/**
 * Shows one plot, kept in the fragment arguments, with its actions: a new plot, vote and add to
 * favorites.
 */
public class PlotFragment extends Fragment implements View.OnClickListener {

    public static String KEY_PLOT = "plot";

    /**
     * Stores the plot under KEY_PLOT; a null plot gives a fragment that shows no text.
     */
    public static PlotFragment fragment(BasicPoly plot) {
        PlotFragment fragment = new PlotFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_PLOT, plot);
        fragment.setArguments(args);

        return fragment;
    }

    public BasicPoly fetch() {
        return (BasicPoly) getArguments().getSerializable(KEY_PLOT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plot_fragment, container, false);

        // Without a plot (none loaded yet) only "New plot" has something to do.
        BasicPoly plot = fetch();
        if (plot != null) {
            TextView plotText = (TextView) view.findViewById(R.id.plot_text);
            // fromHtml parses the markup and the trailing + "" turns the result into a plain
            // String before setText; a missing plot field shows as the text "null".
            plotText.setText(Html.fromHtml("" + plot.fetch("plot")) + "");
        }

        view.findViewById(R.id.new_plot).setOnClickListener(this);
        view.findViewById(R.id.vote).setOnClickListener(this);
        view.findViewById(R.id.add_favorite).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The clicks need MainActivity as the host; any other activity makes this cast throw
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.new_plot:
                mainActivity.fetchRandom(true);
                break;
            case R.id.vote:
                mainActivity.showVoteDialog(fetch());
                break;
            case R.id.add_favorite:
                // addFavorite ignores a plot whose _id is already among the favorites, yet the
                // toast below shows either way.
                Core.getInstance().addFavorite(mainActivity, fetch());
                Toast.makeText(mainActivity, R.string.added_favorite, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
