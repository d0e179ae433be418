/*
 * Supplies grid cells for the badges held by the base ArrayAdapter, reusing a recycled cell when
 * one is given. Each cell gets the badge's name, and its avatar is loaded through
 * LeaderBoardUserAdapter's static loadAvatar helper.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Badge;

import java.util.List;

/**
 * Grid cells of badges: the badge's image and name.
 */
public class BadgeAdapter extends ArrayAdapter<Badge> {

    public BadgeAdapter(Context context, int resource, List<Badge> badges) {
        super(context, resource, badges);
    }

    /**
     * A typed alias of getItem for callers that want the Badge at a position.
     */
    public Badge getBadge(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.row_badge, parent, false);
        Badge badge = getItem(position);
        ((TextView) cell.findViewById(ViewIds.badge_nameLabel)).setText(badge.getName());
        LeaderBoardUserAdapter.loadAvatar((SimpleDraweeView) cell.findViewById(ViewIds.badge_imageView), badge.getAvatar());
        return cell;
    }
}
