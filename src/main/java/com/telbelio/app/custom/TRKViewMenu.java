/*
 * Builds a vertical accordion menu from a list of maps. Each entry adds three children in order: a
 * title button, an empty content layout the caller can fill, and an expandable list fed by
 * TRKViewMenuAdp. Tapping a title first reports the entry to the delegate. It then gives the
 * leftover height to that entry's list or content layout, or takes it back when tapped again, and
 * collapses every other entry. Taps on list groups and children are reported with the entry, group
 * and child indexes and the item's data value. setMenuViewColor must be called before setMenuData,
 * since the color is applied only while views are built.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TRKViewMenu extends LinearLayout implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Receives every tap. For a title, indexData and indexSub are both -1 and objData is the whole
     * entry map. For a group, indexSub is -1 and objData is the group's DATA value. For a child,
     * all indexes are set and objData is the child's DATA value.
     */
    public interface TRKViewMenuDelegate {
        void onMenuClick(int indexMenu, int indexData, int indexSub, Object objData);
    }

    /**
     * Map keys. At entry level, KIND chooses how a title opens, SHOW is the title text and DATA
     * holds the group list. At group and child level, DATA is the value reported to the delegate.
     * DATASUB holds a group's child list, and ICON a drawable resource id.
     */
    public static final String VIEWMENU_KEY_KIND = "ViewMenu_Kind";
    public static final String VIEWMENU_KEY_ICON = "ViewMenu_Icon";
    public static final String VIEWMENU_KEY_SHOW = "ViewMenu_Show";
    public static final String VIEWMENU_KEY_DATA = "ViewMenu_Data";
    public static final String VIEWMENU_KEY_DATASUB = "ViewMenu_DataSub";
    public static final String VIEWMENU_KEY_FLAG = "ViewMenu_Flag";

    /**
     * With NONE, or any kind other than DEFAULT and CUSTOM, tapping the entry leaves its layouts
     * as they are.
     */
    public static final int VIEWMENU_KIND_NONE = 0;
    public static final int VIEWMENU_KIND_DEFAULT = 1;
    public static final int VIEWMENU_KIND_CUSTOM = 2;

    /**
     * Sizes in dp, converted with the display density. They are mutable statics, so a change only
     * affects views built afterwards.
     */
    public static int VIEWMENU_H_BUTTON = 36;
    public static int VIEWMENU_H_ROW = 30;
    public static int VIEWMENU_FONTSIZE = 14;

    /**
     * indexShow is the entry opened after each setMenuData, and expandedIndex is the entry open
     * now. For both, -1 means none.
     */
    private int indexShow = -1;
    private int expandedIndex = -1;
    private Context context;
    private float density;
    private int buttonHeight;
    /**
     * Height 0 with weight 0 hides a view. Weight 1 gives a view all the height left after the
     * title buttons. The same two instances are shared by every content layout and list.
     */
    private LinearLayout.LayoutParams collapsedParams;
    private LinearLayout.LayoutParams expandedParams;

    private ArrayList<HashMap<String, Object>> menuData;
    private ArrayList<Button> titleButtons;
    private ArrayList<LinearLayout> contentLayouts;
    private ArrayList<ExpandableListView> expandableLists;

    private TRKViewMenuDelegate delegate;
    private int menuViewColor;

    public TRKViewMenu(Context context) {
        super(context);

        this.initView(context);
    }

    public TRKViewMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initView(context);
    }

    //  初始化
    private void initView(Context context) {
        this.context = context;

        menuData = new ArrayList<>();
        titleButtons = new ArrayList<>();
        contentLayouts = new ArrayList<>();
        expandableLists = new ArrayList<>();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.density = metrics.density;

        // For example, 36 dp at density 2.0 gives 0.5 + 72 = 72.5, truncated to 72 px. The 0.5
        // makes the cast round to nearest.
        buttonHeight = (int) (0.5f + (VIEWMENU_H_BUTTON * this.density));

        collapsedParams = new LayoutParams(LayoutParams.FILL_PARENT, 0, 0);
        expandedParams = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1);

        //  Self
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.rgb(30, 130, 190));
    }

    public void setDelegate(TRKViewMenuDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * When the index is in range, this also simulates a tap on that title, which toggles it and
     * notifies the delegate. An out-of-range index is only stored and is tried again by the next
     * setMenuData.
     */
    public void setIndexShow(int indexShow) {
        this.indexShow = indexShow;

        if (this.titleButtons != null) {
            if (this.indexShow >= 0 && this.indexShow < this.titleButtons.size()) {
                this.onClick(this.titleButtons.get(this.indexShow));
            }
        }
    }

    public void setMenuViewColor(int menuViewColor) {
        this.menuViewColor = menuViewColor;
    }

    // 设置MenuData
    public void setMenuData(ArrayList<HashMap<String, Object>> menuData_) {
        //  释放
        for (int i = 0; i < this.menuData.size(); i++) {
            // The old views are removed while menuData still refers to the previous list, so the
            // loop uses that list's size, which matches the three view lists.
            this.removeView(this.titleButtons.get(i));
            this.removeView(this.contentLayouts.get(i));
            this.removeView(this.expandableLists.get(i));
        }

        this.menuData = menuData_;
        this.titleButtons.clear();
        this.contentLayouts.clear();
        this.expandableLists.clear();
        // The rebuilt sections all start closed.
        this.expandedIndex = -1;

        for (int i = 0; i < this.menuData.size(); i++) {
            // When DATA is absent, the list gets no adapter and shows no rows.
            ArrayList<HashMap<String, Object>> dataItems = (ArrayList<HashMap<String, Object>>) this.menuData.get(i).get(VIEWMENU_KEY_DATA);

            //  按钮
            Button button = new Button(this.context);
            // The tag holds the entry index. onClick, onGroupClick and onChildClick parse it back
            // to find the entry.
            button.setTag(i);
            button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, buttonHeight));
            button.setBackgroundDrawable(this.context.getResources().
                    getDrawable(this.context.getResources().
                            getIdentifier("htapp_viewmenu_title_bg", "drawable", this.context.getPackageName())));
            button.setPadding(0, 0, 0, 0);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16f);
            // Every entry needs a SHOW value, because calling toString on a missing one throws.
            button.setText(this.menuData.get(i).get(VIEWMENU_KEY_SHOW).toString());
            button.setOnClickListener(this);
            this.addView(button);
            this.titleButtons.add(button);

            //  ContentLayout
            LinearLayout contentLayout = new LinearLayout(this.context);
            contentLayout.setTag(i);
            contentLayout.setLayoutParams(collapsedParams);
            // The color is read here, at build time.
            contentLayout.setBackgroundColor(menuViewColor);
            this.addView(contentLayout);
            this.contentLayouts.add(contentLayout);

            //  ExpandableList
            ExpandableListView expandableListView = new ExpandableListView(this.context);
            expandableListView.setTag(i);
            expandableListView.setLayoutParams(collapsedParams);
            expandableListView.setDivider(this.context.getResources().
                    getDrawable(this.context.getResources().
                            getIdentifier("htapp_viewmenu_div", "drawable", this.context.getPackageName())));
            expandableListView.setChildDivider(this.context.getResources().
                    getDrawable(this.context.getResources().
                            getIdentifier("htapp_viewmenu_div", "drawable", this.context.getPackageName())));
            expandableListView.setCacheColorHint(Color.TRANSPARENT);
            // No group arrow is drawn, so group rows show only the adapter's icon and text.
            expandableListView.setGroupIndicator(null);
            if (dataItems != null)
                expandableListView.setAdapter(new TRKViewMenuAdp(this.context, dataItems));
            expandableListView.setOnGroupClickListener(this);
            expandableListView.setOnChildClickListener(this);
            this.addView(expandableListView);
            this.expandableLists.add(expandableListView);
        }

        // Since expandedIndex was reset to -1, this opens the stored entry and also notifies the
        // delegate.
        this.setIndexShow(this.indexShow);
    }

    /**
     * Gives callers the layout that a CUSTOM entry shows when open, so they can add their own
     * views. Returns null for an out-of-range index.
     */
    public LinearLayout getViewCustom(int index) {
        if (index >= 0 && index < this.contentLayouts.size())
            return this.contentLayouts.get(index);

        return null;
    }

    // Button Click
    @Override
    public void onClick(View view) {
        int indexMenu = Integer.parseInt(view.getTag().toString());

        // The delegate is told before any layout changes.
        if (this.delegate != null)
            this.delegate.onMenuClick(indexMenu, -1, -1, this.menuData.get(indexMenu));

        for (int i = 0; i < this.menuData.size(); i++) {
            LinearLayout contentLayout = this.contentLayouts.get(i);
            ExpandableListView expandableList = this.expandableLists.get(i);

            if (i == indexMenu) {
                int kind = VIEWMENU_KIND_DEFAULT;   //  1为默认(有Key_Data)，获可设置成2表示Custom

                try {
                    // A missing KIND makes toString throw. The exception is caught and kind stays
                    // DEFAULT.
                    kind = Integer.parseInt(this.menuData.get(i).get(VIEWMENU_KEY_KIND).toString());
                } catch (Exception excp) {
                    excp.printStackTrace();
                }

                // A DEFAULT entry opens only when its DATA list has at least one group. Otherwise
                // its layouts stay unchanged.
                if (kind == VIEWMENU_KIND_DEFAULT && this.menuData.get(i).get(VIEWMENU_KEY_DATA) != null &&
                        ((ArrayList<HashMap<String, Object>>) this.menuData.get(i).get(VIEWMENU_KEY_DATA)).size() > 0) {
                    // Opens the list unless this entry is already open, in which case both views
                    // collapse.
                    if (indexMenu != this.expandedIndex) {
                        contentLayout.setLayoutParams(collapsedParams);
                        expandableList.setLayoutParams(expandedParams);
                    } else {
                        contentLayout.setLayoutParams(collapsedParams);
                        expandableList.setLayoutParams(collapsedParams);
                    }
                } else if (kind == VIEWMENU_KIND_CUSTOM) {
                    if (indexMenu != this.expandedIndex) {
                        contentLayout.setLayoutParams(expandedParams);
                        expandableList.setLayoutParams(collapsedParams);
                    } else {
                        contentLayout.setLayoutParams(collapsedParams);
                        expandableList.setLayoutParams(collapsedParams);
                    }
                }
                //  other kinds keep their current layout
            } else {
                contentLayout.setLayoutParams(collapsedParams);
                expandableList.setLayoutParams(collapsedParams);
            }
        }

        // The index toggles even when the entry had nothing to open. From -1, tapping 2 sets 2 and
        // tapping 2 again sets -1. Tapping 3 while 2 is open sets 3, after the loop has already
        // collapsed 2.
        if (this.expandedIndex != indexMenu) {
            this.expandedIndex = indexMenu;
        } else {
            this.expandedIndex = -1;
        }
    }

    // ExpandableList Group Click
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        int indexMenu = Integer.parseInt(parent.getTag().toString());

        if (this.delegate != null) {
            // The entry's DATA list exists here because a list only has rows once an adapter was
            // set from it.
            ArrayList<HashMap<String, Object>> dataItems = (ArrayList<HashMap<String, Object>>) this.menuData.get(indexMenu).get(VIEWMENU_KEY_DATA);
            this.delegate.onMenuClick(indexMenu,
                    groupPosition,
                    -1,
                    dataItems.get(groupPosition).get(VIEWMENU_KEY_DATA));
        }

        // Returning false lets the list still expand or collapse the group itself.
        return false;
    }

    // ExpandableList Child Click
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        int indexMenu = Integer.parseInt(parent.getTag().toString());
        if (this.delegate != null) {
            ArrayList<HashMap<String, Object>> dataItems = (ArrayList<HashMap<String, Object>>) this.menuData.get(indexMenu).get(VIEWMENU_KEY_DATA);
            // Children come from the group's DATASUB list, the same list the adapter draws child
            // rows from.
            ArrayList<HashMap<String, Object>> dataSubs = (ArrayList<HashMap<String, Object>>) dataItems.get(groupPosition).get(VIEWMENU_KEY_DATASUB);
            this.delegate.onMenuClick(indexMenu,
                    groupPosition,
                    childPosition,
                    dataSubs.get(childPosition).get(VIEWMENU_KEY_DATA));
        }

        // Returning false marks the click as not consumed.
        return false;
    }
}
