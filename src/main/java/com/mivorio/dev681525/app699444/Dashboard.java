/*
 * Builds its single ListView in code and routes each tap to the activity whose class name sits at
 * the same position in a second array.
 */
package com.mivorio.dev681525.app699444;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the audio screens by title; a tap opens that screen.
 */
public class Dashboard extends ActionBarListDashboardActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dashboard_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The two arrays run in parallel, so they must keep the same order and length; a shorter
        // class array throws on the missing positions.
        startActivity(new Intent().setClassName(this,
                getResources().getStringArray(R.array.dashboard_classes)[position]));
    }
}
