/*
 * Drives a menu view inside a Robolectric Activity. Its data is nested string-keyed maps, and
 * clicks go to section titles and list rows through the shared Ui helpers. A delegate records each
 * click as its three indices plus the shown text or data, so the final list of heard strings
 * checks both order and content. Along the way the test checks which section has height after each
 * click, and that a section chosen by index stays open when the data is set again.
 */
package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TRKViewMenuTest {

	/**
	 * Pairs run key then value, so keysAndValues needs an even length: an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a non-String key fails the cast. A
	 * repeated key keeps its last value.
	 */
	private static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void sectionsOpenAndCloseAndClicksReachTheDelegate() {
		RelativeLayout host = Ui.host();
		TRKViewMenu menu = new TRKViewMenu(host.getContext());
		host.addView(menu, new RelativeLayout.LayoutParams(-1, -1));
		final ArrayList<String> heard = new ArrayList<String>();
		menu.setDelegate(new TRKViewMenu.TRKViewMenuDelegate() {
			@Override
			public void onMenuClick(int indexMenu, int indexData, int indexSub, Object objData) {
				// Map payloads are reduced to their shown-text entry, and plain objects such as
				// the group and child data strings are recorded as they are; this is why section
				// clicks read as titles and row clicks as data strings.
				Object data = (objData instanceof HashMap) ? ((HashMap<?, ?>) objData).get(TRKViewMenu.VIEWMENU_KEY_SHOW) : objData;
				heard.add(indexMenu + " " + indexData + " " + indexSub + " " + data);
			}
		});
		// The child goes under the group's sub-data key and the group under the first section's
		// data key; the custom section carries no data list.
		HashMap<String, Object> child = map(TRKViewMenu.VIEWMENU_KEY_SHOW, "河道", TRKViewMenu.VIEWMENU_KEY_DATA, "child-data");
		HashMap<String, Object> group = map(TRKViewMenu.VIEWMENU_KEY_SHOW, "水情", TRKViewMenu.VIEWMENU_KEY_DATA, "group-data",
				TRKViewMenu.VIEWMENU_KEY_DATASUB, new ArrayList<Object>(Arrays.asList(child)));
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>(Arrays.asList(
				map(TRKViewMenu.VIEWMENU_KEY_KIND, TRKViewMenu.VIEWMENU_KIND_DEFAULT, TRKViewMenu.VIEWMENU_KEY_SHOW, "列表",
						TRKViewMenu.VIEWMENU_KEY_DATA, new ArrayList<Object>(Arrays.asList(group))),
				map(TRKViewMenu.VIEWMENU_KEY_KIND, TRKViewMenu.VIEWMENU_KIND_CUSTOM, TRKViewMenu.VIEWMENU_KEY_SHOW, "自定义")));
		menu.setMenuData(data);
		Ui.idle(0);
		// children: title, content, list of each section; all closed at first
		ExpandableListView list = (ExpandableListView) menu.getChildAt(2);
		// Under the title, content, list order, index 4 is the second section's content, which is
		// where the custom section shows.
		View custom = menu.getChildAt(4);
		assertEquals(0, list.getHeight());

		Ui.find(menu, "列表").performClick();
		Ui.idle(0);
		assertTrue(list.getHeight() > 0);
		assertEquals(0, custom.getHeight());

		// a tap on the group row opens it, and a tap on its child row
		View groupRow = list.getChildAt(0);
		// The tap is at x 10 and the vertical middle of the first visible row, in the list's own
		// coordinates because the event is sent to the list itself.
		Ui.tap(list, 10, groupRow.getTop() + groupRow.getHeight() / 2f);
		Ui.idle(0);
		assertTrue(list.isGroupExpanded(0));
		// Once the group is expanded, its child is the list's second visible row, index 1.
		View childRow = list.getChildAt(1);
		Ui.tap(list, 10, childRow.getTop() + childRow.getHeight() / 2f);

		// the custom section takes the place; its title again closes it
		Ui.find(menu, "自定义").performClick();
		Ui.idle(0);
		assertEquals(0, list.getHeight());
		assertTrue(custom.getHeight() > 0);
		Ui.find(menu, "自定义").performClick();
		Ui.idle(0);
		assertEquals(0, custom.getHeight());
		// Five clicks in order: the first title with -1 for both row indices, the group row with
		// indices 0 and -1, the child row with 0 and 0, then the custom title twice.
		assertEquals(Arrays.asList("0 -1 -1 列表", "0 0 -1 group-data", "0 0 0 child-data", "1 -1 -1 自定义", "1 -1 -1 自定义"), heard);

		// the section opened by index stays open when the menu data is set again
		menu.setIndexShow(1);
		menu.setMenuData(data);
		Ui.idle(0);
		assertTrue(menu.getChildAt(4).getHeight() > 0);
	}
}
