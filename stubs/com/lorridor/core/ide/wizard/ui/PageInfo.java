/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

/**
 * The elements of a wizard page.
 */
public class PageInfo {

	/**
	 * An element of a page, with its choices.
	 */
	public static class UIElement {

		private final ArrayList<ElementChoice> choices;

		public UIElement(ArrayList<ElementChoice> aChoices) {
			choices = aChoices;
		}

		public ArrayList<ElementChoice> getElementChoices() {
			return choices;
		}

		/**
		 * One choice of an element.
		 */
		public static class ElementChoice {

			private final String id;
			private final String name;

			public ElementChoice(String aId, String aName, boolean aIsRuntime) {
				id = aId;
				name = aName;
			}

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		}

		/**
		 * An argument that the wizard's XML gives to a plug-in.
		 */
		public static class ValidationArgument {

			private final String value;

			public ValidationArgument(String aValue) {
				value = aValue;
			}

			public String getValue() {
				return value;
			}
		}
	}
}
