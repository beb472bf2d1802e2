/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard's state: its conditions, edit fields, elements, combo boxes and selections. The host
 * sets the conditions and creates the combo boxes.
 */
public class WizardUI {

	private final Set<String> trueConditions = new HashSet<>();
	private final Map<String, String> editFields = new HashMap<>();
	private final List<String> modifiedFields = new ArrayList<>();
	private final Map<String, PageInfo.UIElement> elements = new HashMap<>();
	private final Map<String, Combo> comboBoxes = new HashMap<>();
	private final Set<String> selections = new LinkedHashSet<>();
	private WizardInfo wizardInfo;

	public void setCondition(String aId, boolean aValue) {
		if (aValue) {
			trueConditions.add(aId);
		} else {
			trueConditions.remove(aId);
		}
	}

	public boolean evaluateConditionID(String aId) {
		return trueConditions.contains(aId);
	}

	public String getEditFieldText(String aId) {
		return editFields.get(aId);
	}

	public void setEditFieldText(String aId, String aText) {
		editFields.put(aId, aText);
	}

	public void editFieldModified(String aId) {
		modifiedFields.add(aId);
	}

	/** @return the ids passed to editFieldModified, in order */
	public List<String> getModifiedFields() {
		return modifiedFields;
	}

	public PageInfo.UIElement getElementUpdate(String aId) {
		return elements.get(aId);
	}

	/**
	 * Creates the combo box of an element; its items are the names of the element's choices,
	 * filled again on each mouse-down.
	 */
	public Combo createComboBox(Composite aParent, String aId, PageInfo.UIElement aElement) {
		Combo theCombo = new Combo(aParent, SWT.READ_ONLY);
		elements.put(aId, aElement);
		comboBoxes.put(aId, theCombo);
		WizardFlatListMouseListener theListener = new WizardFlatListMouseListener(theCombo, aElement);
		theCombo.addMouseListener(theListener);
		theListener.mouseDown(null);
		return theCombo;
	}

	public Combo getComboBoxById(String aId) {
		return comboBoxes.get(aId);
	}

	public void addSimpleUISelection(String aId, Page aPage) {
		selections.add(aId);
	}

	public void removeSimpleUISelection(String aId) {
		selections.remove(aId);
	}

	/** @return the rest of the first selected id that starts with the prefix, "" when none */
	public String getWizardSelection(String aPrefix) {
		for (String theId : selections) {
			if (theId.startsWith(aPrefix)) {
				return theId.substring(aPrefix.length());
			}
		}
		return "";
	}

	public WizardInfo getWizardInfo() {
		return wizardInfo;
	}

	public void setWizardInfo(WizardInfo aWizardInfo) {
		wizardInfo = aWizardInfo;
	}

	/**
	 * Fills the combo box with the names of the element's choices.
	 */
	static class WizardFlatListMouseListener extends MouseAdapter {

		private final Combo combo;
		private final PageInfo.UIElement element;

		WizardFlatListMouseListener(Combo aCombo, PageInfo.UIElement aElement) {
			combo = aCombo;
			element = aElement;
		}

		@Override
		public void mouseDown(MouseEvent aEvent) {
			combo.removeAll();
			for (PageInfo.UIElement.ElementChoice theChoice : element.getElementChoices()) {
				combo.add(theChoice.getName());
			}
		}
	}
}
