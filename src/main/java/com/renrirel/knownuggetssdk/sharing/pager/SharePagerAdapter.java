/*
 * Supplies a ViewPager with pages chosen by their titles. A title matching the users string
 * resource gets a users list, a title matching the groups string gets a groups list, and any other
 * title gets a plain View. Both list views are created on first instantiation and then cached, so
 * the selections read through getSelectedUsers, getSelectedGroups and isOpenShiftSelected survive
 * when a page is destroyed and built again. setTitles must be called before the pager asks for the
 * count. setSelectable must be called before the users page is first built, because the flag is
 * only passed at creation.
 */
package com.renrirel.knownuggetssdk.sharing.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.views.share.AllGroupsListView;
import com.renrirel.knownuggetssdk.views.share.UsersListView;

import java.util.ArrayList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {

    private boolean selectable;

    private AllGroupsListView groupsList;

    private UsersListView usersList;

    /**
     * Returns a new empty list until the users page has been instantiated at least once.
     */
    public List<String> getSelectedUsers() {
        if (usersList != null) {
            return usersList.getSelectedUsers();
        } else {
            return new ArrayList<>();
        }
    }

    private List<String> titles;

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isOpenShiftSelected() {
        if (usersList != null) {
            return usersList.isOpenShiftSelected();
        }

        return false;
    }

    public List<String> getSelectedGroups() {
        if (groupsList != null) {
            return groupsList.getSelectedGroups();
        } else {
            return new ArrayList<>();
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if setTitles has not been called yet.
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String title = titles.get(position);
        Context ctx = container.getContext();

        // Titles are compared with the localized strings, ignoring case, so the titles must come
        // from the same string resources.
        if (title.equalsIgnoreCase(ctx.getString(StringResources.users))) {
            // The cached view keeps its selection. It is added to the container each time the page
            // is instantiated and removed again by destroyItem.
            if (usersList == null) {
                usersList = new UsersListView(container.getContext());
                usersList.initialize(selectable);
            }
            container.addView(usersList);
            return usersList;
        } else if (title.equalsIgnoreCase(ctx.getString(StringResources.groups))) {
            if (groupsList == null) {
                groupsList = new AllGroupsListView(container.getContext());
            }
            container.addView(groupsList);
            return groupsList;

        } else {
            // For an unrecognised title, a new plain View is returned without being added to the
            // container.
            View view = new View(container.getContext());
            return view;
        }
    }
}
