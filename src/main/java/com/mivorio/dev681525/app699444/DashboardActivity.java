package com.mivorio.dev681525.app699444;

/**
 * Base of the app's start screen, the dashboard that leads to the other screens.
 */
public abstract class DashboardActivity extends MivorioActivity
{
}
