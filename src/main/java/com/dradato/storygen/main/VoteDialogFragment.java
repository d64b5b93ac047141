/*
 * Dialog that shows how many votes each of five star levels got for a plot and lets the user
 * submit a rating. MainActivity builds it with fragment, adds the fetched votes to the same
 * arguments Bundle under VOTES, and shows it. onCreate reads the plot back from the arguments, and
 * onCreateView fills five counters from the stats map of the first vote entry. The button passes a
 * whole-star rating to MainActivity.doVote, or only shows a toast when no stars are chosen; either
 * way the dialog closes.
 */
package com.dradato.storygen.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;
import com.dradato.storygen.R;

import java.util.HashMap;
import java.util.Map;

public class VoteDialogFragment extends DialogFragment {


    private static final String DOCUMENT_KEY = "document";
    public static final String VOTES = "votes";
    BasicPoly poly;

    /**
     * Count views in star order: index 0 is one star and index 4 is five stars, which the
     * key-to-index mapping in onCreateView depends on.
     */
    protected int[] rankTextIds = new int[]{
            R.id.star1Txt, R.id.star2Txt, R.id.star3Txt, R.id.star4Txt, R.id.star5Txt
    };

    public static VoteDialogFragment fragment(BasicPoly basicPoly) {
        VoteDialogFragment fragment = new VoteDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(DOCUMENT_KEY, basicPoly);

        fragment.setArguments(args);

        // Setting the field as well lets getPoly return the plot even before onCreate runs.
        fragment.setPoly(basicPoly);

        return fragment;
    }

    public BasicPoly getPoly() {
        return poly;
    }

    public void setPoly(BasicPoly poly) {
        this.poly = poly;
    }


    /**
     * Returns null when the caller added no votes to the arguments.
     */
    protected BasicPolyList getVotes() {
        return (BasicPolyList) getArguments().getSerializable(VOTES);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is gone once the dialog is recreated; the arguments keep the plot.
        poly = (BasicPoly) getArguments().getSerializable(DOCUMENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.vote_dialog, container, false);

        // Every counter starts at zero, so star levels missing from the stats still show a value.
        for (int id : rankTextIds) {
            TextView textView = (TextView) view.findViewById(id);
            textView.setText("0");
        }

        BasicPolyList votes = getVotes();

        if (votes != null) {
            // pick first to fetch stats

            @SuppressWarnings("unchecked")
            HashMap<String, Object> stats = (HashMap<String, Object>) votes.get(0).fetch("stats");

            for (Map.Entry<String, Object> entry : stats.entrySet()) {
                // Stats keys are star levels as text: key "3" maps to index 2, the three-star
                // counter, and keys outside 1 to 5 are ignored; a non-numeric key makes parseInt
                // throw.
                int id = Integer.parseInt(entry.getKey()) - 1;
                if (id >= 0 && id < rankTextIds.length) {
                    final int rankTextId = rankTextIds[id];
                    TextView textView = (TextView) view.findViewById(rankTextId);
                    textView.setText(entry.getValue() + "");
                }
            }
        }


        Button voteButton = (Button) view.findViewById(R.id.rank_dialog_button);

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
                // The rating is cut down to whole stars, so 3.5 becomes 3 and anything under one
                // star becomes 0.
                int value = (int) ratingBar.getRating();
                // A zero rating sends no vote and only closes the dialog.
                if (value == 0) {
                    Toast.makeText(getActivity(), "Rating not selected", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // do rank
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.doVote(getPoly(), value);
                    dismiss();
                }
            }
        });


        return view;
    }

}
