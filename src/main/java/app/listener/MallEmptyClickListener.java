/*
 * A NewestLiftClickListener that does nothing on tap; the fragment given to the constructor is not
 * kept.
 */
package app.listener;

import android.view.View;

import app.home.adapter.NewestLiftAdapter;

import com.evlador.app.fragment.MallHomeFragment;

public class MallEmptyClickListener implements NewestLiftAdapter.NewestLiftClickListener {
    public MallEmptyClickListener(MallHomeFragment fragment) { }

    @Override
    public void onItemClick(View v, int position) { }
}
