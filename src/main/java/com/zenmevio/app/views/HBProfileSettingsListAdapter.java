/*
 * Adapts a list of menu pages for an ExpandableListView: each top-level page is a group, and its
 * optional subMenu supplies that group's children. Group 0 is always drawn as a profile header
 * with name, headline, avatar and a button. A group whose id equals LOGOUT is drawn as a plain
 * icon row, and every other group gets a label plus an arrow button. Each row is inflated anew
 * rather than recycled from convertView. Clicks go to the hosting Context, which must implement
 * the delegate interface: expand or collapse requests go to setOnExpandableProfileSettingListner,
 * and selections go to setOnItemProfileSettingsSelected with child index -1 for group-level picks.
 */
package com.zenmevio.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBBurgerMenuConfig;

import java.util.ArrayList;

public class HBProfileSettingsListAdapter extends BaseExpandableListAdapter{
    public HBProfileSettingsListAdapter(ArrayList<HBBurgerMenuConfig.Page> items, Context context) {
        this.items = items;
        this.context = context;
        infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast throws ClassCastException at construction if the context does not implement
        // HBProfileSettingsListAdapterDelegate, so the adapter must be built with the hosting
        // component's context.
        delegate = (HBProfileSettingsListAdapterDelegate) context;
    }

    private String TAG = "HBProfileSettingsListAdapter";
    ArrayList<HBBurgerMenuConfig.Page> items;
    Context context;
    LayoutInflater infalInflater;
    HBProfileSettingsListAdapterDelegate delegate;
    Drawable drawable;

    @Override
    public int getGroupCount() {
        // A null page list yields an empty list instead of a NullPointerException.
        if (items == null)
            return 0;

        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a subMenu reports zero children, so expanding it shows no rows.
        if (getGroup(groupPosition).subMenu == null)
            return 0;
        return getGroup(groupPosition).subMenu.size();    }

    @Override
    public HBBurgerMenuConfig.Page getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public HBBurgerMenuConfig.Page getChild(int groupPosition, int childPosition) {
        // Only valid for groups whose subMenu is non-null; the list view asks only for positions
        // below getChildrenCount, which is zero otherwise.
        return getGroup(groupPosition).subMenu.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupID, int childID) {
        // Child ids are only the child position, so children of different groups share ids;
        // hasStableIds returning false tells the list view not to rely on them.
        return childID;    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final String label = getGroup(groupPosition).label;
        Log.i(TAG, "getGroupView : " + groupPosition  + " getGroupCount :" + getGroupCount() );
        // Position 0 is reserved for the header whatever its id, and the LOGOUT check runs only
        // after it, so a LOGOUT page at position 0 would still render as the header.
        if (groupPosition == 0)
            return getHeaderView(convertView);
        else if (getGroup(groupPosition).id == LOGOUT)
            return getLogoutView(convertView, groupPosition);


        final View finalConvertView = infalInflater.inflate(R.layout.list_group_header, null);
        final TextView listHeader = finalConvertView.findViewById(R.id.lblListHeader);
        // This params object is captured by the click handlers and changed in place, so new
        // heights take effect when the row is next laid out.
        final ViewGroup.LayoutParams params = listHeader.getLayoutParams();

        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null)
            listHeader.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
        listHeader.setText(label);

        final ImageButton subMenuBtn = finalConvertView.findViewById(R.id.submenu_btn);
        subMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isExpanded is the value captured when this row was built, so the height, arrow
                // and description set here reflect the state before the tap; expansion itself is
                // left to the delegate.
                Log.e(TAG, "getGroupView : groupPosition : " + groupPosition + "isExpanded : " + isExpanded);
                params.height = setGroupViewHeight(isExpanded, groupPosition);
                subMenuBtn.setImageDrawable(setArrowPrimaryColor(drawable, isExpanded, groupPosition));


                if (isExpanded)

                    subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().collapseMenu);
                else
                    subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().expandMenu);

                delegate.setOnExpandableProfileSettingListner(groupPosition);
            }
        });
        /* Add a click + drawable listener */
        listHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG, "getGroupView : lblListHeader groupPosition : " + groupPosition + "isExpanded : " + isExpanded);
                // Tapping the label toggles only groups that have a submenu; a leaf group is
                // reported as a selection with child index -1.
                if (getGroup(groupPosition).subMenu != null)
                {
                    params.height = setGroupViewHeight(isExpanded, groupPosition);
                    subMenuBtn.setImageDrawable(setArrowPrimaryColor(drawable, isExpanded, groupPosition));

                    if (isExpanded)
                        subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().collapseMenu);
                    else
                        subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().expandMenu);

                    // Restores the normal background that the touch listener switched to the
                    // pressed color on ACTION_DOWN.
                    finalConvertView.setBackgroundColor(context.getResources().getColor(R.color.colorBurgerMenuBackground));
                    delegate.setOnExpandableProfileSettingListner(groupPosition);
                }else
                {
                    delegate.setOnItemProfileSettingsSelected(getGroup(groupPosition), groupPosition, -1);
                }

            }
        });

        // Applies the initial height, arrow and accessibility text with the same helpers the click
        // handlers use, so a freshly built row matches its current expansion state.
        params.height = setGroupViewHeight(isExpanded, groupPosition);
        subMenuBtn.setImageDrawable(setArrowPrimaryColor(drawable, isExpanded, groupPosition));

        if (isExpanded)
            subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().collapseMenu);
        else
            subMenuBtn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().expandMenu);

        // listener to set a background color
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                Log.i(TAG, "setOnTouchListener + event " + event);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    finalConvertView.setBackgroundColor(context.getResources().getColor(R.color.colorClickedItem));
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                    finalConvertView.setBackgroundColor(context.getResources().getColor(R.color.colorBurgerMenuBackground));
                // Returning false leaves the event unconsumed, so the label's click listener still
                // fires after this pressed-color feedback.
                return false;
            }
        });

        View divider = finalConvertView.findViewById(R.id.divider);

        // The divider is hidden under an expanded group so it does not separate the header from
        // its children.
        if (isExpanded) {
            divider.setVisibility(View.GONE);
        } else
            divider.setVisibility(View.VISIBLE);

        // The arrow appears only when there is something to expand.
        if (getGroup(groupPosition).subMenu != null)
            subMenuBtn.setVisibility(View.VISIBLE);
        else
            subMenuBtn.setVisibility(View.GONE);

        return finalConvertView;
    }

    /**
     * Uses the taller expanded height only when the group is expanded and has a submenu;
     * getDimension returns pixels as a float, which the cast truncates.
     */
    private int setGroupViewHeight(boolean isExpanded , int groupPosition) {
        int height;
        if (isExpanded && getGroup(groupPosition).subMenu != null)
            height = (int) context.getResources().getDimension(R.dimen.listview_expand_header_cell_height);
        else
            height = (int) context.getResources().getDimension(R.dimen.listview_header_cell_height);
        return  height;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String label = getChild(groupPosition, childPosition).label;

        // This local inflater shadows the field and comes from the same system service.
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_group_child, null);

        TextView txtListChild = convertView.findViewById(R.id.lblListItem);
        ViewGroup.LayoutParams params = txtListChild.getLayoutParams();

        if (HBBurgerMenuConfig.getFontFront() != null)
            txtListChild.setTypeface(HBBurgerMenuConfig.getFontFront());
        txtListChild.setText(label);
        View divider = convertView.findViewById(R.id.divider_child);

        // Only the last child shows its divider and gets the taller cell height; other children
        // keep the layout's defaults because each view is freshly inflated.
        if (isLastChild) {
            divider.setVisibility(View.VISIBLE);
            params.height = (int)context.getResources().getDimension(R.dimen.list_last_child_cell_height);


        }

        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.setOnItemProfileSettingsSelected(getChild(groupPosition, childPosition),groupPosition, childPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list view; taps are caught by the label's own
        // click listener instead.
        return false;
    }

    /**
     * LOGOUT is compared against Page.id in getGroupView to choose the logout row layout.
     */
    public final static int LOGOUT = 1;
    public final static int CONTACT_US = 2;

    private View getHeaderView(View convertView)
    {
        View v = infalInflater.inflate(R.layout.profile_settings_header, null);
        // The button text comes from group 0's page label, while name, headline and image come
        // from HBBurgerMenuConfig.
        String label = getGroup(0).label;

        ImageView userProfile = v.findViewById(R.id.user_profile);

        TextView userNameTV = v.findViewById(R.id.user_name);
        userNameTV.setText(HBBurgerMenuConfig.getUserName());

        TextView userHeadLine = v.findViewById(R.id.user_headline);

        if (HBBurgerMenuConfig.getFontFront() != null)
            userHeadLine.setTypeface(HBBurgerMenuConfig.getFontFront());
        userHeadLine.setText(HBBurgerMenuConfig.getUserHeadLine());


        Button button = v.findViewById(R.id.got_to_profile);

        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null) {
            userNameTV.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            button.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());

        }

        button.setText(label);
        try {
            // An unparseable color string throws IllegalArgumentException, which is logged, and
            // the button keeps its layout background.
            button.setBackgroundColor(Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));

        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.setOnItemProfileSettingsSelected(getGroup(0), 0, -1);
            }
        });

        try {
            // The load runs asynchronously: the header is returned first and the avatar is set
            // when onResourceReady fires. centerCrop with a 100 by 100 target gives a square
            // bitmap, so width and height are both 100 in the usual case.
            Glide.with(context)
                    .load(HBBurgerMenuConfig.getUserImageProfile())
                    .asBitmap()
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>(100, 100) {
                              @Override
                              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                  int height = resource.getHeight();
                                  int width = resource.getWidth();
                                  int radius = Math.min(height, width ) / 2;
                                  int padding = 3;

                                  // For a 100 by 100 bitmap, radius is 50 and output is 103 by
                                  // 103.
                                  Bitmap output = Bitmap.createBitmap(Math.min(height, width) + padding, Math.min(height, width) + padding, Bitmap.Config.ARGB_8888);

                                  Canvas c = new Canvas(output);
                                  // The red fill shows only where the image does not cover, the 3
                                  // pixel strip along the top and left edges.
                                  c.drawColor(Color.RED);

                                  // Offsets push the image to the bottom-right corner, at (3, 3)
                                  // for a 100 by 100 bitmap.
                                  c.drawBitmap(resource, output.getWidth() - width, output.getHeight() - height, null);


                                  Paint paint = new Paint();
                                  paint.setStyle(Paint.Style.STROKE);
                                  paint.setStrokeWidth(6);
                                  paint.setColor(Color.WHITE);
                                  // For a 103 pixel canvas the centre is 103/2 = 51 by integer
                                  // division and the radius is (100+3)/2 = 51, drawing a 6 pixel
                                  // white ring around the edge.
                                  c.drawCircle(c.getWidth() /2, c.getWidth() /2, (Math.min(height, width) + padding) /2, paint);


                                  RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), output);
                                  // set the corner radius of the image to half of
                                  // width
                                  imageDrawable.setCornerRadius(radius);
                                  imageDrawable.setAntiAlias(true);
                                  // finally set the bitmap to the ImageView
                                  userProfile.setImageDrawable(imageDrawable);
                              }
                          }
                    );

        } catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException from starting the load is logged, and the header is
            // returned without an avatar.
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Builds the logout row with its icon shown and no divider; a tap anywhere on the row reports
     * a group-level selection with child index -1.
     */
    private View getLogoutView(View convertView, final int groupPosition)
    {
        String label = getGroup(groupPosition).label;
        View v = infalInflater.inflate(R.layout.list_profile_settings, null);
        TextView listHeader = v.findViewById(R.id.lblSettingsItem);
        ImageView image = v.findViewById(R.id.iconeProfileSettings);
        LinearLayout itemProfileSettings = v.findViewById(R.id.itemProfileSettings);
        View divider = v.findViewById(R.id.divider);

        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null)
            listHeader.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());

        listHeader.setText(label);
        divider.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);

        itemProfileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.setOnItemProfileSettingsSelected(getGroup(groupPosition), groupPosition, -1);
            }
        });
        return v;
    }
    /**
     * The contract that the Context passed to the constructor must implement to receive expand and
     * selection events.
     */
    public interface HBProfileSettingsListAdapterDelegate {

        void setOnExpandableProfileSettingListner(int position);
        /**
         * itemChildSelect is the child position, or -1 when a group itself was chosen.
         */
        void setOnItemProfileSettingsSelected(HBBurgerMenuConfig.Page data, int groupPosition, int itemChildSelect);
    }

    private Drawable setArrowPrimaryColor(Drawable drawable, boolean isExpanded , int groupPosition ) {

        // Instead of getResources().getDrawable(id)
        Drawable toWrap;
        // The up arrow is used only when the group is expanded and has a submenu, matching the
        // height rule in setGroupViewHeight.
        if (isExpanded && getGroup(groupPosition).subMenu != null )
            toWrap = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_up);
        else
            toWrap = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_down);
        drawable = DrawableCompat.wrap(toWrap);
        try {
            // A null color string (NullPointerException) or an unparseable one
            // (IllegalArgumentException) is logged, and the arrow keeps its own color.
            DrawableCompat.setTint(drawable, Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));

        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return drawable;
    }

}
