package com.mivorio.dev681525.app699444;

import android.app.Application;

/**
 * Stand-in for the push service's Application base that MivorioApplication extends. The push
 * service is not part of this project, so this is a plain Application subclass.
 */
public class AirBopApplication extends Application
{
}
