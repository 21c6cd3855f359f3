package com.mivorio.dev681525.app699444;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
}
