/*
 * Holds the description of one user input: its kind, its name, where and how it is laid out, its
 * preset value and, for some kinds, its bounds, choice items and requirements. updateValueFrom
 * refreshes the value-bearing fields from a newer description of the same input while leaving
 * name, type and layout in place. checkSpidValidity checks the input and then its nested input
 * items and requirements, appending messages under paths built from the caller's position, and
 * equals and hashCode compare inputs by content.
 */
package com.ei.spidengine.bo.page.item;

import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents an input,
 * it contains information of the expected
 * data that the user could enter
 */
public class SpidInput implements Serializable, SpidGrammarChecker {

	public enum SpidInputType {
		/**
		 * Denotes a hidden input value, these inputs do not have a position attribute as it is not
		 * visible
		 */
		HIDDEN,
		/**
		 * Denotes an input that will display a textfield on the interface
		 */
		TEXT,
		/**
		 * Denotes an input that will display a textfield on the interface
		 */
		PASSWORD,
		/**
		 * Denotes an input that will display a datepicker on the interface
		 */
		DATE,
		/**
		 * Denotes an input that will display a listpicker on the interface
		 */
		LISTPICKER,
		/**
		 * Denotes an input that will display a slider on the interface
		 */
		SLIDER,
		/**
		 * Denotes an input that will display a checkbox on the interface
		 */
		CHECKBOX,
		/**
		 * Denotes an input that will display a textfield on the interface which only allows numbers
		 */
		NUMBER,
		/**
		 * Denotes an input that will display a scanner on the interface
		 */
		SCAN,
		/**
		 * Denotes an input that will display a time picker on the interface
		 */
		TIME
	}

	private SpidInputType type;
	/**
	 * Bounds and step are kept as text; they are only required and parsed as integers when the
	 * type is SLIDER.
	 */
	private String min;
	private String max;
	private String step;
	private String name;
	private String placeholder;
	private String value;
	private String position;
	private String layout;
	/**
	 * When non-empty, validation also requires inputItemLayout to name an available layout and
	 * checks each item.
	 */
	private ArrayList<SpidInputItem> inputItems;
	private String inputItemLayout;
	private boolean dynamicInput;
	private boolean readOnly;
	/**
	 * Only checked during validation for TEXT, PASSWORD, DATE and NUMBER inputs; for other types
	 * they are not checked.
	 */
	private ArrayList<SpidInputRequirement> requirements;

	/**
	 * Copies min, max, step, value, inputItems and placeholder from the given input; type, name,
	 * position, layouts, requirements and the two flags stay as they are. The inputItems list is
	 * assigned, not copied, so both inputs then refer to the same list object.
	 */
	public void updateValueFrom(final SpidInput input) {
		this.min = input.min;
		this.max =input.max;
		this.step = input.step;
		this.value = input.value;
		this.inputItems = input.inputItems;
		this.placeholder = input.placeholder;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(final String placeholder) {
		this.placeholder = placeholder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public ArrayList<SpidInputItem> getInputItems() {
		return inputItems;
	}

	public void setInputItems(ArrayList<SpidInputItem> inputItems) {
		this.inputItems = inputItems;
	}

	public String getInputItemLayout() {
		return inputItemLayout;
	}

	public void setInputItemLayout(String inputItemLayout) {
		this.inputItemLayout = inputItemLayout;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getMin() {
		return min;
	}

	public void setMin(final String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(final String max) {
		this.max = max;
	}

	public String getStep() {
		return step;
	}

	public void setStep(final String step) {
		this.step = step;
	}

	public SpidInputType getType() {
		return type;
	}

	public void setType(final SpidInputType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public boolean isDynamicInput() {
		return dynamicInput;
	}

	public void setDynamicInput(final boolean dynamicInput) {
		this.dynamicInput = dynamicInput;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public ArrayList<SpidInputRequirement> getRequirements() {
		return requirements;
	}

	public void setInputRequirementItems(ArrayList<SpidInputRequirement> requirements) {
		this.requirements = requirements;
	}

	@Override
	public String toString() {

		final StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("Item: input; Type: ").append(getType()).append("; Value: ").append(value)
		.append("; Position: ").append(position).append("; Layout: ").append(layout);

		return stringBuilder.toString();
	}

	/**
	 * Every check runs and folds into valid, so one call reports all problems rather than only the
	 * first. The position parameter is the caller's location path and shadows the field, so the
	 * field is read through getPosition() here.
	 */
	@Override
	public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors, final ArrayList<SpidDebugWarning> warnings, final String position) {
		boolean valid = true;

		// A null type is not HIDDEN, so it still goes through the position and layout checks and
		// also gets the type error below. Only HIDDEN skips position and layout.
		if(getType() != SpidInputType.HIDDEN && getPosition() == null) {
			errors.add(new SpidDebugError("Missing input position", this, position));
			valid = false;
		}
		else if(getType() != SpidInputType.HIDDEN && getPosition().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty input position", this, position));
			valid = false;
		}

		if(getName() == null) {
			errors.add(new SpidDebugError("Missing input name", this, position));
			valid = false;
		}
		else if(getName().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty input name", this, position));
			valid = false;
		}

		// Layout must be non-null and accepted by SpidDebugHelper.isLayoutAvailable for every type
		// other than HIDDEN.
		if(getType() != SpidInputType.HIDDEN && getLayout() == null) {
			errors.add(new SpidDebugError("Missing input layout", this, position));
			valid = false;
		}
		else if(getType() != SpidInputType.HIDDEN && !SpidDebugHelper.isLayoutAvailable(getLayout())) {
			errors.add(new SpidDebugError("Incorrect input layout, this layout is not available or does not exist in the app.", this, position));
			valid = false;
		}

		if(getType() == null) {
			errors.add(new SpidDebugError("Missing or invalid input type", this, position));
			valid = false;
		}
		else if (getType().equals(SpidInputType.SLIDER)) {
			// Slider min, max and step are each required; a null or whitespace-only value is
			// reported as missing, anything else must parse as an int.
			if (getMin() == null || getMin().trim().length() == 0) {
				errors.add(new SpidDebugError("Missing slider min value", this, position));
				valid = false;
			} else {
				try {
					// Integer.parseInt does not trim, so " 5" passes the blank test above but
					// fails here as not an integer, while "-3" is accepted; values beyond the int
					// range also fail.
					Integer.parseInt(getMin());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider min value is not an integer", this, position));
                    valid = false;
                }
            }

            if (getMax() == null || getMax().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider max value", this, position));
                valid = false;
            } else {
                try {
                    Integer.parseInt(getMax());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider max value is not an integer", this, position));
                    valid = false;
                }
            }

            if(getStep() == null || getStep().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider step value", this, position));
                valid = false;
            } else {
                try {
                    Integer.parseInt(getStep());
                } catch(NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider step value is not an integer", this, position));
                    valid = false;
                }
            }

            // The preset value is optional, but once present it must parse: an empty string is not
            // null, so it is reported as not an integer.
            if (getValue() != null) {
                try {
                    Integer.parseInt(getValue());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider preset value is not an integer", this, position));
                    valid = false;
                }
            }
        }

		// Input items are checked for any input type. With a caller position p, item 1 is reported
		// under p + "/inputItems[1]".
		if(getInputItems() != null && !getInputItems().isEmpty()) {
			if(getInputItemLayout() == null) {
				errors.add(new SpidDebugError("Missing inputItem layout", this, position));
				valid = false;
			}
			else if(!SpidDebugHelper.isLayoutAvailable(getInputItemLayout())) {
				errors.add(new SpidDebugError("Incorrect inputItem layout, this layout is not available or does not exist in the app.", this, position));
				valid = false;
			}

			for (int itemIndex = 0; itemIndex < getInputItems().size(); ++itemIndex) {
				valid &= getInputItems().get(itemIndex).checkSpidValidity(errors, warnings, position + "/inputItems[" + itemIndex + "]");
			}
		}

		// Requirements are validated only for these four types; for SLIDER, CHECKBOX or any other
		// type they are skipped even when present. Each is reported under position +
		// "/requirements[i]".
		if((getType() == SpidInputType.TEXT || getType() == SpidInputType.PASSWORD || getType() == SpidInputType.DATE || getType() == SpidInputType.NUMBER) &&
				getRequirements() != null && !getRequirements().isEmpty()) {
			for (int requirementIndex = 0; requirementIndex < getRequirements().size(); ++requirementIndex) {
				valid &= getRequirements().get(requirementIndex).checkSpidValidity(errors, warnings, position + "/requirements[" + requirementIndex + "]");
			}
		}

		return valid;
	}

    @Override
    public String getSpidDescription() {
        return toString();
    }

	/**
	 * Compares every field except readOnly, with a null field equal only to null; the list fields
	 * use ArrayList.equals, so items and requirements must match element by element in order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SpidInput that = (SpidInput) o;

		if (dynamicInput != that.dynamicInput) return false;
		if (type != that.type) return false;
		if (placeholder != null ? !placeholder.equals(that.placeholder) : that.placeholder != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (value != null ? !value.equals(that.value) : that.value != null) return false;
		if (position != null ? !position.equals(that.position) : that.position != null) return false;
		if (layout != null ? !layout.equals(that.layout) : that.layout != null) return false;
		if (min != null ? !min.equals(that.min) : that.min != null) return false;
		if (max != null ? !max.equals(that.max) : that.max != null) return false;
		if (step != null ? !step.equals(that.step) : that.step != null) return false;
		if (inputItems != null ? !inputItems.equals(that.inputItems) : that.inputItems != null) return false;
		if (inputItemLayout != null ? !inputItemLayout.equals(that.inputItemLayout) : that.inputItemLayout != null)
			return false;
		return requirements != null ? requirements.equals(that.requirements) : that.requirements == null;

	}

	/**
	 * Folds the same fields that equals compares, in the same order, with the multiply-by-31
	 * scheme, adding 1 for dynamicInput; readOnly is left out here too, so equal inputs hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (placeholder != null ? placeholder.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (position != null ? position.hashCode() : 0);
		result = 31 * result + (layout != null ? layout.hashCode() : 0);
		result = 31 * result + (min != null ? min.hashCode() : 0);
		result = 31 * result + (max != null ? max.hashCode() : 0);
		result = 31 * result + (step != null ? step.hashCode() : 0);
		result = 31 * result + (inputItems != null ? inputItems.hashCode() : 0);
		result = 31 * result + (inputItemLayout != null ? inputItemLayout.hashCode() : 0);
		result = 31 * result + (requirements != null ? requirements.hashCode() : 0);
		result = 31 * result + (dynamicInput ? 1 : 0);
		return result;
	}
}
