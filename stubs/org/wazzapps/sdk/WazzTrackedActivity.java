// Stand-in for the WazzApps SDK: the interface StartActivity implements to name itself.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
