/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.util.List;

import org.jdom.Element;

/**
 * The boards of the SDK manifest.
 */
public class SdkBoardsDescriptor {

	private final List<Element> boards;

	SdkBoardsDescriptor(List<Element> aBoards) {
		boards = aBoards;
	}

	/** @return the board with the given "pex_name", or null */
	public SdkBoardDescriptor getSdkBoardDescriptorByPexName(String aPexName) {
		return SdkManifestDescriptor.find(boards, "pex_name", aPexName) == null ? null : new SdkBoardDescriptor(aPexName);
	}

	/**
	 * A board of the SDK manifest.
	 */
	public static class SdkBoardDescriptor {

		private final String pexName;

		SdkBoardDescriptor(String aPexName) {
			pexName = aPexName;
		}

		public String getPexName() {
			return pexName;
		}
	}
}
