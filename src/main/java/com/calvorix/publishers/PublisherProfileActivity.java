/*
 * Shows one publisher's profile in a single fragment container. onCreate reads the publisher from
 * the intent, builds a PublisherProfileFragment for it and remembers that fragment so
 * getCurrentFragment can return it; each resume saves this class name in default shared
 * preferences under the same key the people screen uses.
 */
package com.calvorix.publishers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.calvorix.BaseFragment;
import com.calvorix.ContentFragmentActivity;
import com.calvorix.R;
import com.calvorix.datamodel.Content;

public class PublisherProfileActivity extends ContentFragmentActivity {

    public static final String EXTRA_PUBLISHER = "extra.publisher";

    private Content.Publisher mPublisher;
    private BaseFragment mCurrentFragment;

    @Override
    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    protected boolean shouldNavigateUp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentViewForMenu(R.layout.activity__generic_single_fragment);
        setMenuActiveView(R.id.menuNotifications);
        mPublisher = (Content.Publisher) getIntent().getSerializableExtra(EXTRA_PUBLISHER);
        // Without a publisher extra no fragment is added and getCurrentFragment returns null.
        if (mPublisher != null) {
            setMainFragment(PublisherProfileFragment.newInstance(mPublisher));
        }
    }

    private void setMainFragment(final Fragment instance) {
        mCurrentFragment = (BaseFragment) instance;
        // Replaces whatever is in the container, and commitAllowingStateLoss lets the transaction
        // go through even after state has been saved, at the cost of that change being lost on
        // restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, instance)
                .commitAllowingStateLoss();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putString("com.calvorix.last.top.level.activity.class.string", getClass().getName());
        prefs.commit();
    	
    }

}
