/*
 * Supplies group and child rows for one entry's expandable list in TRKViewMenu, reading its DATA
 * list directly. Each group map's DATASUB list provides that group's children. Every row is a
 * newly built horizontal layout holding an optional icon and white text. Group rows are indented
 * 20 dp and child rows 40 dp, so children appear nested. Row ids are simply positions.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TRKViewMenuAdp extends BaseExpandableListAdapter {
    private float density;
    private Context context;
    /**
     * Each group map must hold a DATASUB list and a SHOW value, because the counts and row
     * builders read them without null checks.
     */
    private ArrayList<HashMap<String, Object>> menuData;
    /**
     * Both are shared by every row: rowParams fixes the height at VIEWMENU_H_ROW dp, and
     * iconParams sizes the icon to its drawable.
     */
    private LinearLayout.LayoutParams rowParams, iconParams;

    public TRKViewMenuAdp(Context context, ArrayList<HashMap<String, Object>> menuData_) {
        this.context = context;
        this.menuData = menuData_;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.density = metrics.density;

        // For example, 30 dp at density 3.0 gives 90.5, truncated to 90 px.
        int h = this.dpToPx(TRKViewMenu.VIEWMENU_H_ROW);
        this.rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
        this.iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel.
     */
    private int dpToPx(int dp) {
        return (int) (0.5f + (dp * this.density));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<HashMap<String, Object>> dataSub = (ArrayList<HashMap<String, Object>>) this.menuData.
                get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_DATASUB);

        return dataSub.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id equals the position, which is what hasStableIds relies on.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<HashMap<String, Object>> dataSub = (ArrayList<HashMap<String, Object>>) this.menuData.
                get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_DATASUB);
        return dataSub.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A child row takes its icon from its group map, while its text comes from the child map.
        HashMap<String, Object> menuMap = this.menuData.get(groupPosition);
        ArrayList<HashMap<String, Object>> dataSub = (ArrayList<HashMap<String, Object>>) menuMap.get(TRKViewMenu.VIEWMENU_KEY_DATASUB);
        HashMap<String, Object> dataMap = dataSub.get(childPosition);

        // A new view is built on every call, and convertView is not reused.
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        LinearLayout rowLayout = new LinearLayout(this.context);
        rowLayout.setLayoutParams(this.rowParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(dpToPx(40), 0, 0, 0);
        rowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ImageView iconView = new ImageView(this.context);
        iconView.setLayoutParams(this.iconParams);
        rowLayout.addView(iconView);

        int iconID = 0;
        try {
            // A missing ICON makes toString throw. The exception is caught and iconID stays 0, so
            // no image is set.
            iconID = Integer.parseInt(menuMap.get(TRKViewMenu.VIEWMENU_KEY_ICON).toString());
        } catch (Exception excp) {
            excp.printStackTrace();
        }
        if (iconID > 0) {
            if (this.menuData.get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_ICON) != null) {
                iconView.setImageDrawable(this.context.getResources().getDrawable(iconID));
            }
        }

        TextView titleText = new TextView(this.context);
        titleText.setLayoutParams(this.rowParams);
        titleText.setPadding(dpToPx(10), 0, 0, 0);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TRKViewMenu.VIEWMENU_FONTSIZE);
        titleText.setText(dataMap.get(TRKViewMenu.VIEWMENU_KEY_SHOW).toString());
        rowLayout.addView(titleText);

        layout.addView(rowLayout);

        return layout;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menuData.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this.menuData.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // As with child rows, a new view is built each call.
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        LinearLayout rowLayout = new LinearLayout(this.context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(this.rowParams);
        rowLayout.setPadding(dpToPx(20), 0, 0, 0);
        rowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        layout.addView(rowLayout);

        ImageView iconView = new ImageView(this.context);
        iconView.setLayoutParams(this.iconParams);
        rowLayout.addView(iconView);

        int iconID = 0;
        try {
            // The null check skips the exception for a missing icon. Non-numeric text still
            // throws, and that exception is caught.
            if (this.menuData.get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_ICON) != null)
                iconID = Integer.parseInt(this.menuData.get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_ICON).toString());
        } catch (Exception excp) {
            excp.printStackTrace();
        }
        if (iconID > 0) {
            iconView.setImageDrawable(this.context.getResources().getDrawable(iconID));
        }

        TextView titleText = new TextView(this.context);
        titleText.setLayoutParams(this.rowParams);
        titleText.setPadding(dpToPx(10), 0, 0, 0);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TRKViewMenu.VIEWMENU_FONTSIZE);
        titleText.setText(this.menuData.get(groupPosition).get(TRKViewMenu.VIEWMENU_KEY_SHOW).toString());
        rowLayout.addView(titleText);

        return layout;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children are selectable, so TRKViewMenu's onChildClick receives their taps.
        return true;
    }
}
