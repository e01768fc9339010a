/*
 * Feeds a pager one fragment per indexed term and shows each as a non-daily web page.
 */
package com.evtero.techterms;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.core.Term;
import com.evtero.techterms.helper.DBHelper;

import java.util.List;

class TermViewAdapter extends FragmentPagerAdapter {
    List<IndexedTerm> termList;
    Context context;
    TermViewAdapter(FragmentManager fm, List<IndexedTerm> termList, Context context) {
        super(fm);
        this.context = context;
        this.termList = termList;
    }
    @Override
    public Fragment getItem(int i) {
        IndexedTerm term = termList.get(i);
        // The full term is fetched from the database only when the pager asks for this page, not
        // for the whole list up front.
        Term definitionObj = DBHelper.getInstance(context).getTermForIndexedTerm(term);
        return TermWebFragment.newInstance(definitionObj, false);
    }
    @Override
    public int getCount() {
        return termList.size();
    }
}
