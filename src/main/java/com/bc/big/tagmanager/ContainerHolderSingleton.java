package com.bc.big.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * The Tag Manager container holder loaded at launch, kept for the whole process so that screens
 * can read container values (GTMUtility.getTime). Null until the splash has stored it.
 */
public class ContainerHolderSingleton {

	private static ContainerHolder containerHolder;

	private ContainerHolderSingleton() {
	}

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder holder) {
		containerHolder = holder;
	}
}
