/*
 * Describes one ad placement id with a price floor and an enabled flag, built from the "floors"
 * settings. loadFloors creates entries from settings, and sortFloors applies per-country overrides
 * through applySetting and orders them ascending, so the highest floor ends up last.
 */
package com.elravo.giads.mediators;

import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementFloor {
	public int floor;
	public String placementId;
	public boolean enabled;
	/**
	 * Raw JSON entry the floor was loaded from; applySetting reads it again on each call.
	 */
	public JSONObject settingsJson;
	
	public PlacementFloor(int floor, String placementId) {
		this.floor = floor;
		this.placementId = placementId;
		
		enabled = false;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Resets floor to the entry's "floor" value, then overrides it with a key equal to the country
	 * code. Example: {"floor":10,"US":25} gives 25 for "US" and 10 for "DE". Parse errors are
	 * swallowed.
	 */
	public void applySetting(String countryCode) {
		if (settingsJson == null) return;
		
		try {
			floor = settingsJson.getInt("floor");
			if (settingsJson.has(countryCode)) {
				floor = settingsJson.getInt(countryCode);
				GILogger.d("Changed floor: " + countryCode + "=" + floor);
			}
		} catch (Exception e) {
			
		}		
	}
	
	public void setSettingsJson(JSONObject json) {
		settingsJson = json;
	}
	
	
	/** Load floors for given integration name from our settings */ 
	public static List<PlacementFloor> loadFloors(GISettings settings, String integrationName) {
		LinkedList<PlacementFloor> result = new LinkedList<PlacementFloor>();
		
		// A malformed entry stops the loop, but entries already added are kept and returned; a
		// missing settings key returns an empty list.
		try {
			JSONArray floors = settings.GetSettingJSON("floors").getJSONArray(integrationName);
			for (int i=0; i<floors.length(); i++) {
				JSONObject floorJson = floors.getJSONObject(i); 
				
				int floor = floorJson.getInt("floor");
				String id = floorJson.getString("id");
				PlacementFloor floorObj = new PlacementFloor(floor, id);
				floorObj.setSettingsJson(floorJson);
				result.add(floorObj);
			}
		} catch (Exception e) {
			GILogger.d("Failed loading floors: " + e.getMessage());
		}
		
		return result;
	}
	
	/** Sort placements based on floors, returned list is sorted from lowest floor to highest */
	public static List<PlacementFloor> sortFloors(List<PlacementFloor> list, String countryCode) {
		for (PlacementFloor placement : list) {
			placement.applySetting(countryCode);
		}
		
		// Sorts the passed list in place and returns that same list.
		Collections.sort(list, new FloorComparator());
		
		if (!list.isEmpty()) {
			GILogger.d("Sorted placements for " + countryCode + " best " + list.get(list.size() - 1).floor);
		}
		
		return list;
	}	
}
