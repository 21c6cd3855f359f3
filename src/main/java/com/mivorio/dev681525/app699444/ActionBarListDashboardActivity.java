/*
 * Abstract DashboardActivity base that also receives AdapterView item clicks, leaving onItemClick
 * to subclasses.
 */
package com.mivorio.dev681525.app699444;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity
    implements AdapterView.OnItemClickListener
{

    public ActionBarListDashboardActivity()
    {
    }
}
