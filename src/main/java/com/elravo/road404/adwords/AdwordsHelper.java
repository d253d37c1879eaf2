/*
 * Forwards a conversion report to the AdWords conversion reporter, passing the Unity player's
 * current activity as its context.
 */
package com.elravo.road404.adwords;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;

public class AdwordsHelper {

	public static void reportWithConversionId(String ConversionId, String Label, String Value, boolean isRepeatable){
		AdWordsConversionReporter.reportWithConversionId(UnityPlayer.currentActivity, ConversionId, 
				Label, Value, isRepeatable);
	}
	
}
