package com.mivorio.dev681525.app699444;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat
{

    public MivorioPreferencesFragment()
    {
    }

    /**
     * Empty override: calling onCreatePreferences() on this class does nothing.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
    }
}
