/*
 * Supplies a ViewPager with one detail fragment per article, built from the list and Gson given to
 * the constructor. FragmentStatePagerAdapter may destroy off-screen fragments and keep only their
 * saved state, so pages are rebuilt through getItem as the user swipes.
 */
package org.elmelix.connect.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.elmelix.connect.api.model.Article;
import org.elmelix.connect.fragment.DisasterNewsroomDetailFragment;

public class DisasterNewsroomDetailFragmentAdapter extends FragmentStatePagerAdapter {
    
    private Context mContext;
    private ArrayList<Article> mArticles = new ArrayList<Article>();
    private Gson mGson;

    public DisasterNewsroomDetailFragmentAdapter(FragmentManager fm, Context context, ArrayList<Article> articles, Gson gson) {
        super(fm);
        mContext = context;
        mArticles = articles;
        mGson = gson;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position is used directly as an index into the shared list.
        return DisasterNewsroomDetailFragment.newInstance(mArticles.get(position), mGson);
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

}
