/*
 * Tab activity that shows a TwitterFragment as its root. The constructor stores the instance in a
 * static field of HomeActivity. onCreate builds the root fragment only when restoreRoot reports
 * that nothing was restored, and records its back-stack entry id.
 */
package uk.co.welnovel.nre.activities;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.fragments.TwitterFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class TwitterActivity extends ActivityInTab {

  public TwitterActivity() {
    Logger.v(this.getClass().getSimpleName(), "TwitterActivity();");
    // This runs at construction, so HomeActivity can reach the instance even before onCreate.
    HomeActivity.twitterActivity = this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tabbar_activity);
    // add the root fragment
    if (!restoreRoot(savedInstanceState)) {
      // This runs only when restoreRoot returns false, which avoids adding a second root fragment
      // after state restore.
      rootFragment = new TwitterFragment();
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.content, rootFragment, "rootFragment");
      ft.addToBackStack("rootFragment");
      // commit() returns the back-stack entry id because addToBackStack was called first.
      rootBackStackEntryId = ft.commit();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    Logger.v(this.getClass().getSimpleName(), "onResume();");
    super.onResume();
  }

  @Override
  public void onPause() {
    Logger.v(this.getClass().getSimpleName(), "onPause();");
    super.onPause();
  }

}
