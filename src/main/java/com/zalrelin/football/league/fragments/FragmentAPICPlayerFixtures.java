/*
 * Lists a player's fixtures, passed in ready-made through the "modelData" argument, in a vertical
 * RecyclerView. Taps on rows are ignored.
 */
package com.zalrelin.football.league.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.adapters.AdapterFPIFixtures;
import com.zalrelin.football.league.models.ModelFPIFixtures;

import java.util.ArrayList;

public class FragmentAPICPlayerFixtures extends FragmentBase {

	RecyclerView fpif_rv_list;
	LinearLayoutManager manager;
	ArrayList<ModelFPIFixtures> modelFPIFixturesArrayList = new ArrayList<>();
	AdapterFPIFixtures adapterFPIFixtures;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_player_info_fixtures, container, false);
		fpif_rv_list = rootView.findViewById(R.id.fpif_rv_list);

		// Replaces the initial empty list, so the fragment must be created with a "modelData"
		// argument holding an ArrayList of ModelFPIFixtures.
		modelFPIFixturesArrayList = (ArrayList<ModelFPIFixtures>) getArguments().getSerializable("modelData");

		manager = new LinearLayoutManager(context);
		fpif_rv_list.setLayoutManager(manager);
		// The click listener is empty, so tapping a row has no effect.
		adapterFPIFixtures = new AdapterFPIFixtures(context, modelFPIFixturesArrayList, new AdapterFPIFixtures.RecyclerViewClickListener() {
			@Override
			public void onItemClickListener(View v, int position) {
			}
		});
		fpif_rv_list.setAdapter(adapterFPIFixtures);
		adapterFPIFixtures.notifyDataSetChanged();

		return rootView;
	}
}
