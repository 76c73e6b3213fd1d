/*
 * Describes one output slot of an item: its kind (label, image or amount), the value to show and
 * the position it fills, and checks that description for grammar errors. Validation appends
 * messages to the caller's error and warning lists and returns false when any error was added,
 * with toString serving as the description. Equality and hashing use the same three fields, so
 * outputs compare by content.
 */
package com.ei.spidengine.bo.common;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents an output
 */
public class SpidOutput implements Serializable, SpidGrammarChecker {

	/**
	 * Represents an output type
	 */
	public enum SpidOutputType {
		/** represents a text output */
		LABEL,
		/** represents an image output */
		IMAGE,
		/** amount represents amount content but handled by a text view */
		AMOUNT
	}

	private SpidOutputType type;
	private String value;
	private String position;

	public SpidOutput(final SpidOutputType type, final String value, final String position) {
		this.type = type;
		this.value = value;
		this.position = position;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public SpidOutputType getType() {
		return type;
	}

	public void setType(final SpidOutputType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Item: output; Type: " + type + "; Value: " + getValue() + "; Position: " + position;
	}

	/**
	 * Every check runs, so one call reports all problems rather than the first. The position
	 * parameter is the location path put on each message and shadows the field, which is why the
	 * field is read through getPosition().
	 */
	@Override
	public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors, final ArrayList<SpidDebugWarning> warnings, final String position) {
		boolean valid = true;

		if(getType() == null) {
			errors.add(new SpidDebugError("Missing or invalid output type", this, position));
			valid = false;
		}

		if(getValue() == null) {
			errors.add(new SpidDebugError("Missing output value", this, position));
			valid = false;
		} else if(getValue().trim().length() == 0) {
			// A whitespace-only value only warns and leaves valid true; a null value is an error.
			warnings.add(new SpidDebugWarning("Empty output value", this, position));
		}

		// Position is stricter than value: null and whitespace-only both make the output invalid.
		if(getPosition() == null) {
			errors.add(new SpidDebugError("Missing output position", this, position));
			valid = false;
		}
		else if(getPosition().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty output position", this, position));
			valid = false;
		}
		return valid;
	}

    @Override
    public String getSpidDescription() {
        return toString();
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SpidOutput that = (SpidOutput) o;

		if (type != that.type) return false;
		if (value != null ? !value.equals(that.value) : that.value != null) return false;
		return position != null ? position.equals(that.position) : that.position == null;

	}

	/**
	 * Combines the same fields equals compares with the multiply-by-31 scheme, so equal outputs
	 * share a hash; with all three fields null the result is 0.
	 */
	@Override
	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (position != null ? position.hashCode() : 0);
		return result;
	}
}
