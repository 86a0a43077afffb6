/*
 * Click handler for the phone settings screen that opens one of three destinations by action code:
 * 0 opens the social screen, 1 the system accessibility settings, and any other code the system
 * usage-access settings.
 */
package agent.service;

import android.content.Intent;
import android.view.View;

import com.mitara.ai.PhoneSettingsActivity;
import com.mitara.ai.SocialActivity;

public final class PhoneSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final PhoneSettingsActivity activity;

    public PhoneSettingsClickListener(PhoneSettingsActivity activity, int action) {
      this.action = action;
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      switch (action) {
        case 0:
          activity.startActivity(new Intent(activity, SocialActivity.class));
          return;
        case 1:
          // This is an implicit intent given by action string, so the system settings app resolves
          // it.
          activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
          return;
        default:
          activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
          return;
      }
    }
  }
