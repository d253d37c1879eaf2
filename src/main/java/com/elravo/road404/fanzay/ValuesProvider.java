/*
 * Supplies the Fanzay service with its configuration: the consumer key and secret come from the
 * game's data store, level and version are fixed at construction, and GCM is enabled with no
 * custom sender id.
 */
package com.elravo.road404.fanzay;

import com.elravo.fzmobile.service.GameValuesProviderBase;
import com.elravo.road404.game.GameDataProvider;

public class ValuesProvider extends GameValuesProviderBase {

	private int level = 1;
	private String version;

	public ValuesProvider(int level, String version) {
		this.level = level;
		this.version = version;
	}

	private static final long serialVersionUID = -1078909608275197387L;

	@Override
	public String getConsumerKey() {
		return GameDataProvider.Instance().GetValue("FunzayKey", "defaultValue");
	}

	@Override
	public String getCustomGcmSenderID() {
		return null;
	}

	@Override
	public String getConsumerSecret() {
		return GameDataProvider.Instance().GetValue("FunzaySecret", "defaultValue");
	}

	@Override
	public String getPlayerLevel() {
		// Reported as a decimal string, so a level of 1 gives "1".
		return Integer.toString(level);
	}

	@Override
	public String getGameVersion() {
		return version;
	}

	@Override
	public boolean isGcmEnabled() {
		return true;
	}

}
