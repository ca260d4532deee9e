// Stand-in for the uni-app runtime (host program): the application class a uni-app extends.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
