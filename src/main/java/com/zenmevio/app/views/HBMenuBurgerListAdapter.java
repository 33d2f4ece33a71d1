/*
 * Fills an ExpandableListView with burger menu pages: each top-level Page is a group, and its
 * subMenu list supplies the children. Clicks go to a delegate, which is the Context passed to the
 * constructor. A click on a group label selects that page with child -1, a click on the arrow asks
 * the delegate to toggle the group, and a click on a child selects that sub-page. The static
 * groupPositionSelected and childPositionSelected fields record the last selection. Fonts, tint
 * colour and accessibility labels come from HBBurgerMenuConfig.
 */
package com.zenmevio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBBurgerMenuConfig;

import java.util.ArrayList;

/** This adapter is use to show the burger menu items, with expandable sub menus. */


public class HBMenuBurgerListAdapter extends BaseExpandableListAdapter {

    private String TAG = "HBMenuBurgerListAdapter";
        Drawable drawable;
       Context context;
       HBExpandableListAdapterDelegate delegate;
       /**
        * -1 means nothing is selected; a childPositionSelected of -1 with a group set means the
        * group page itself was chosen.
        */
       public static int groupPositionSelected= -1;
       public static  int childPositionSelected= -1;


    //==============================================================
    //  Stored Data
    //==============================================================
    static ArrayList <HBBurgerMenuConfig.Page> items;


    //==============================================================
    //  Constructors, Delegates, Interface
    //==============================================================

    public interface HBExpandableListAdapterDelegate {
        /**
         * Receives the chosen page and its positions, with -1 as the child position when a group
         * header was clicked.
         */
        void setOnBurgerMenuItemClickListner(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition);
        /**
         * Asks the host to expand or collapse the given group.
         */
        void setOnExpandableListner(int groupPosition);
    }

    /**
     * items is a static field, so every adapter instance shares the last list passed in; the cast
     * throws ClassCastException if context does not implement the delegate interface.
     */
    public HBMenuBurgerListAdapter(ArrayList<HBBurgerMenuConfig.Page>  items,Context context) {
        this.items = items;
        this.context = context;
        this.delegate = (HBExpandableListAdapterDelegate) context;
    }

    //==============================================================
    //  Support
    //==============================================================

    public int getGroupCount() {
        // A null list gives an empty menu rather than an exception.
        if (items == null)
            return 0;

        return items.size();
    }

    public int getChildrenCount(int groupPosition) {
        // A null subMenu means no children, and getGroupView also hides the arrow for it.
        if (getGroup(groupPosition).subMenu == null)
            return 0;

        return getGroup(groupPosition).subMenu.size();
    }

    public HBBurgerMenuConfig.Page getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    public HBBurgerMenuConfig.Page getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).subMenu.get(childPosition);
    }

    /**
     * Ids are the positions themselves; child ids start again at 0 in each group.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    //==============================================================
    //  Support : Views
    //==============================================================

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final String label = getGroup(groupPosition).label;
        Log.d(TAG, "getGroupView : label : "+label+"  HBBurgerMenuConfig.getSemiBoldFontFront() = " + HBBurgerMenuConfig.getSemiBoldFontFront());

        // Group rows reuse convertView, so everything below must reset each bound row's state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        final TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        // The header label's layout params are changed in place to set the row height.
        final ViewGroup.LayoutParams params = lblListHeader.getLayoutParams();

        if(HBBurgerMenuConfig.getSemiBoldFontFront() != null )
            lblListHeader.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
        lblListHeader.setText(label);


         final ImageButton subMenu_btn = convertView.findViewById(R.id.submenu_btn);
         // The listener uses the isExpanded value from when the row was bound; after the delegate
         // toggles the group, the list binds the row again with the new state.
         subMenu_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Log.e(TAG ,"getGroupView : groupPosition : "+ groupPosition + "isExpanded : "+ isExpanded);
                 params.height =  setGroupViewHeight(isExpanded, groupPosition);
                 subMenu_btn.setImageDrawable(setArrowPrimaryColor(drawable, isExpanded,groupPosition));
                 if(isExpanded) {
                     subMenu_btn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().collapseMenu);
                 } else {
                     subMenu_btn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().expandMenu);
                 }
                  delegate.setOnExpandableListner(groupPosition);
             }
         });

            // Runs on every bind, so a reused row gets the height, arrow and content description
            // of this group.
            params.height =  setGroupViewHeight(isExpanded, groupPosition);
            subMenu_btn.setImageDrawable(setArrowPrimaryColor(drawable, isExpanded,groupPosition));
         if(isExpanded) {
             subMenu_btn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().collapseMenu);
         } else {
             subMenu_btn.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().expandMenu);
         }
        lblListHeader.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Log.e(TAG ,"getGroupView : lblListHeader groupPosition : "+ groupPosition + "isExpanded : "+ isExpanded);
                 // A header click selects the group itself and clears the child selection before
                 // telling the delegate.
                 groupPositionSelected = groupPosition;
                 childPositionSelected= -1;
                 delegate.setOnBurgerMenuItemClickListner(getGroup(groupPosition),groupPosition,-1);
             }
         });

        final View finalConvertView = convertView;
        // Returns false so the click listener still fires; ACTION_UP and ACTION_CANCEL restore
        // the background.
        lblListHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                Log.i(TAG, "setOnTouchListener + event " +event);
                // Highlights the whole row while it is pressed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalConvertView.setBackgroundColor(context.getResources().getColor(R.color.colorClickedItem)); // Action when the button is pressed.
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    finalConvertView.setBackgroundColor(context.getResources().getColor(R.color.colorBurgerMenuBackground));//Action when the touch ends or is cancelled.
                }
                return false;
            }
        });

           // The arrow shows whenever subMenu is not null, even when the list is empty.
           if(getGroup(groupPosition).subMenu != null){
            subMenu_btn.setVisibility(View.VISIBLE);
           }  else {
               subMenu_btn.setVisibility(View.GONE);
           }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are inflated fresh on every call, so no old state carries over.
        final String label = getChild(groupPosition, childPosition).label;
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_group_child, null);

        TextView lblListItem = convertView.findViewById(R.id.lblListItem);
        final ViewGroup.LayoutParams params = lblListItem.getLayoutParams();

        if(HBBurgerMenuConfig.getFontFront() != null )
        lblListItem.setTypeface(HBBurgerMenuConfig.getFontFront());
        lblListItem.setText(label);
        View divider = convertView.findViewById(R.id.divider_child);
        // Only the last child shows the divider and uses the taller last-cell height; the others
        // keep the height from the layout.
        if (isLastChild) {
            divider.setVisibility(View.VISIBLE);
            params.height = (int) context.getResources().getDimension(R.dimen.list_last_child_cell_height);
        }

        lblListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both static positions are set before the delegate is called, so the delegate can
                // read them.
                groupPositionSelected = groupPosition;
                childPositionSelected = childPosition;
                delegate.setOnBurgerMenuItemClickListner(getChild(groupPosition, childPosition),groupPosition,childPosition);
            }
        });
        return convertView;
    }


    //==============================================================
    //  Support : Styling
    //==============================================================

    private Drawable setArrowPrimaryColor(Drawable drawable, boolean isExpanded,int groupPosition) {
        // The up arrow is used only for an expanded group that has a submenu; every other case
        // gets the down arrow.
        if (isExpanded && getGroup(groupPosition).subMenu != null)
            drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_up));
        else
            drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_down));
        // parseColor throws on a null or malformed colour string; both exceptions are caught, and
        // the arrow is then returned without a tint.
        try {
            DrawableCompat.setTint(drawable,Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * The height comes from the expanded-header dimension only when the group is expanded and has
     * a submenu, and is cut to whole pixels.
     */
    private int setGroupViewHeight(boolean isExpanded, int groupPosition){
        float height =  0;
        if (isExpanded && getGroup(groupPosition).subMenu != null){
            height = context.getResources().getDimension(R.dimen.listview_expand_header_cell_height);
        }else{
            height = context.getResources().getDimension(R.dimen.listview_header_cell_height);
        }
        return (int) (height);
    }


    //==============================================================
    //  Support : Interactions
    //==============================================================

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks always reach the list.
        return true;
    }

}
