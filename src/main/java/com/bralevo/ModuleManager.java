/*
 * Holds one LinphoneHelper for the whole process, so every caller of getDialCall shares the same
 * dial module.
 */
package com.bralevo;

import com.bralevo.activity.LinphoneHelper;

public class ModuleManager {
	private static final ModuleManager instance = new ModuleManager();
	private final LinphoneHelper dialCall = new LinphoneHelper();

	public static ModuleManager getInstance() {
		return instance;
	}

	public LinphoneHelper getDialCall() {
		return dialCall;
	}
}
