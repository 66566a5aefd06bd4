/*
 * First-run tutorial shown after sign-in or registration: pages of TutorialFragment and a button
 * that opens the main screen.
 */
package tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TutorialFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_fragment_activity);

        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
        // FragmentPagerAdapter keeps the pages it creates in the fragment manager and calls
        // getItem only for a position that has no page yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Fixed at two pages, so TutorialFragment.newInstance is only ever called with
                // position 0 or 1.
                return 2;
            }
        });

        findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish() after starting the tabs screen takes the tutorial off the back
                // stack, so pressing back from the main screen does not return here.
                startActivity(new Intent(TutorialFragmentActivity.this, TabsFragmentActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the views inflated by this activity get
        // that library's custom font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
