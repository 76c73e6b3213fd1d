/*
 * Turns an item's condition text of the form "name==value" into a relation plus a name operand and
 * a value operand, and binds the name operand to the form item registered under that name.
 * Conditions are then linked into a parent/child graph: a condition whose item owns an input with
 * the same name as this condition's name operand becomes its parent. isMet holds only when every
 * parent is met and the bound form item's current value satisfies the relation against the value
 * operand.
 */
package com.ei.spidengine.form;

import android.view.View;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SpidFormCondition {

	/**
	 * Each constant pairs the text searched for in a condition string with the comparison applied
	 * when evaluating it.
	 */
	public enum SpidFormConditionRelation {
		EQUALITY("==");

		private String textRelation;

		SpidFormConditionRelation(String textRelation) {
			this.textRelation = textRelation;
		}

		public String getTextRelation() {
			return textRelation;
		}

		public boolean isMet(Object formValue, String valueOperand) {

			switch (this) {

				case EQUALITY:
					// String.equals is true only when formValue is a String with the same
					// characters, so a non-String form value never matches, and a null form value
					// gives false.
					return (valueOperand.equals(formValue));

				default:
					return false;
			}
		}
	}

	private View view;
	private SpidItem item;
	private SpidFormConditionRelation relation;
	private String inputNameOperand;
	private String inputValueOperand;
	private EIGenericFormItem conditionFormItem;
	private ArrayList<SpidFormCondition> parentsConditions;
	private ArrayList<SpidFormCondition> childrenConditions;

	public SpidFormCondition(View view, SpidItem item, ArrayList<EIGenericFormItem> formItems, HashMap<EIGenericFormItem, String> formItemsNames) {
		this.view = view;
		this.item = item;

		String condition = item.getCondition();
		// Each relation found in the text overwrites the previous one; if none is found, relation
		// and both operands stay null. Example: "country==FR" gives indexOf 7, name operand
		// "country" and value operand "FR".
		for (SpidFormConditionRelation conditionRelation : SpidFormConditionRelation.values()) {
			String textRelation = conditionRelation.getTextRelation();
			if (condition.contains(textRelation)) {
				this.relation = conditionRelation;
				int indexOfRelation = condition.indexOf(textRelation);
				inputNameOperand = condition.substring(0, indexOfRelation);
				inputValueOperand = condition.substring(indexOfRelation + textRelation.length(), condition.length());
			}
		}

		// Every form item needs an entry in formItemsNames; when several share the name, the last
		// one in the list is kept.
		for (EIGenericFormItem formItem : formItems)
			if (formItemsNames.get(formItem).equals(getInputNameOperand()))
				conditionFormItem = formItem;

		parentsConditions = new ArrayList<>();
		childrenConditions = new ArrayList<>();

	}

	/**
	 * Call only after every condition has been built. The link is written on both sides, and an
	 * item with several inputs of the matching name adds the same parent more than once.
	 */
	public void findParentsConditions(ArrayList<SpidFormCondition> conditions) {
		for (SpidFormCondition condition : conditions) {
			if (!condition.equals(this) && condition.getItem().hasInputs()) {
				for (SpidInput inputOperand : condition.getItem().getInputs()) {
					if (inputOperand.getName().equals(getInputNameOperand())) {
						getParentConditions().add(condition);
						condition.getChildrenConditions().add(this);
					}
				}
			}
		}
	}

	/**
	 * Parents are checked first and recursively, so a condition fails as soon as any ancestor
	 * fails, before its own form value is read.
	 */
	public boolean isMet() {
		for (SpidFormCondition parentCondition : getParentConditions())
			if (!parentCondition.isMet())
				return false;

		return (getRelation().isMet(getConditionFormItem().getValue(), getInputValueOperand()));
	}

	/*
	 * Getters and Setters.
	 */

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public SpidItem getItem() {
		return item;
	}

	public void setItem(SpidItem item) {
		this.item = item;
	}

	public String getInputNameOperand() {
		return inputNameOperand;
	}

	public SpidFormConditionRelation getRelation() {
		return relation;
	}

	public String getInputValueOperand() {
		return inputValueOperand;
	}

	public EIGenericFormItem getConditionFormItem() {
		return conditionFormItem;
	}

	public ArrayList<SpidFormCondition> getParentConditions() {
		return parentsConditions;
	}

	public ArrayList<SpidFormCondition> getChildrenConditions() {
		return childrenConditions;
	}
}
