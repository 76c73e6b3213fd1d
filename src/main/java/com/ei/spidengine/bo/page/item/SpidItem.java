/*
 * Models one item of page content: its layout, template and visibility, its outputs and inputs,
 * where a click leads (a link or a next response), and its nested actions and sub-items.
 * updateValueFrom merges a fresh copy of the same item into this one, updating inputs in place by
 * name so the existing input objects survive. checkSpidValidity checks the item and then its
 * outputs, inputs and actions under indexed paths. The transient list of form items requiring a
 * click exists only at runtime.
 */
package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.spidengine.webservice.SpidResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an item in the content
 */
public class SpidItem implements Serializable, SpidGrammarChecker {

    public enum SpidVisibility {
        HIDDEN,
        VISIBLE
    }

    /**
     * The template reference.
     */
    public enum Template {
        DEFAULT,
        TEMPLATE_1,
        TEMPLATE_2,
        TEMPLATE_3,
        TEMPLATE_4,
        TEMPLATE_5,
        TEMPLATE_6,
        TEMPLATE_7
    }


    private SpidLink link;
    private String layout;
    private ArrayList<SpidOutput> outputs;
    private ArrayList<SpidInput> inputs;
    private SpidResponse nextContent;
    private String error;
    private String condition;
    private SpidVisibility visibility;
    /**
     * Starts as DEFAULT, so getTemplate returns DEFAULT unless another value, or null, is set.
     */
    private Template template = Template.DEFAULT;
    private String uuid;
    private ArrayList<SpidItemAction> actions;
    private boolean drawDivider = false;
    private ArrayList<SpidItem> subItems;
    private boolean hasBeenClicked;
    /**
     * Transient, so it is not serialized and comes back null after deserialization;
     * addItemRequiringClick creates it lazily.
     */
    private transient List<EIGenericFormItem> itemsRequiringClick;

    /**
     * Copies link, error, nextContent, outputs and visibility from the copy; layout, uuid,
     * template, actions, subItems, condition, divider and click state are kept. Inputs are not
     * replaced: each current input whose name matches an input of the copy takes that input's
     * values.
     */
    public void updateValueFrom(final SpidItem copy) {
        this.link = copy.link;
        this.error = copy.error;
        this.nextContent = copy.nextContent;
        this.outputs = copy.outputs;

        // If either side has no input list, the current inputs are left untouched.
        if(copy.inputs != null && inputs != null) {
            for (final SpidInput updatedInput : copy.inputs) {
                for (final SpidInput currentInput : inputs) {
                    // Every current input must have a non-null name or this throws
                    // NullPointerException. With duplicate names, each match is updated, and a
                    // later input in the copy overwrites an earlier one.
                    if (currentInput.getName().equals(updatedInput.getName())) {
                        currentInput.updateValueFrom(updatedInput);
                    }
                }
            }
        }
        this.visibility = copy.visibility;
    }

	public SpidLink getLink() {
		return link;
	}

	public void setLink(final SpidLink link) {
		this.link = link;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(final String layout) {
		this.layout = layout;
	}

	public ArrayList<SpidOutput> getOutputs() {
		return outputs;
	}

	public void setOutputs(final ArrayList<SpidOutput> outputs) {
		this.outputs = outputs;
	}

	public ArrayList<SpidInput> getInputs() {
		return inputs;
	}

	public void setInputs(ArrayList<SpidInput> inputs) {
		this.inputs = inputs;
	}

	public SpidResponse getNextContent() {
		return nextContent;
	}

	public void setNextContent(final SpidResponse nextContent) {
		this.nextContent = nextContent;
	}

	public String getError() {
		return error;
	}

	public void setError(final String error) {
		this.error = error;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(final String condition) {
		this.condition = condition;
	}

	/**
	 * TextUtils.isEmpty treats null and "" as empty, so a whitespace-only condition still counts
	 * as present.
	 */
	public boolean hasCondition() {
		return !TextUtils.isEmpty(getCondition());
	}

    public boolean hasInputs() {
        return getInputs() != null && !getInputs().isEmpty();
    }

    /**
     * A null visibility, the state after construction, reads as VISIBLE.
     */
    public SpidVisibility getVisibility() {
        return visibility == null ? SpidVisibility.VISIBLE : visibility;
    }

    public void setVisibility(final SpidVisibility visibility) {
        this.visibility = visibility;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ArrayList<SpidItemAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpidItemAction> actions) {
        this.actions = actions;
    }

    public ArrayList<SpidItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<SpidItem> subItems) {
        this.subItems = subItems;
    }

    @Override
	public String toString() {

		final StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("Item: item; Layout: ").append(layout).append(getUuid() != null ? "; UUID: " + getUuid() : "");

		return stringBuilder.toString();
	}

    /**
     * Same rule as hasCondition: whitespace-only error text counts as an error.
     */
    public boolean hasError() {
        return !TextUtils.isEmpty(getError());
    }

	/**
	 * Collects all problems rather than stopping: the layout must be set and available, then each
	 * output, input and action is checked under position + "/outputs[i]", "/inputs[i]" or
	 * "/actions[i]". Sub-items are not visited here.
	 */
	@Override
	public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors, final ArrayList<SpidDebugWarning> warnings, final String position) {
		boolean valid = true;

        if(getLayout() == null) {
            errors.add(new SpidDebugError("Missing item layout", this, position));
            valid = false;
        }
        else if(!SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect item layout, this layout is not available or does not exist in the app.", this, position));
            valid = false;
        }

        if(getOutputs() != null && !getOutputs().isEmpty()) {
            for (int outputIndex = 0; outputIndex < getOutputs().size(); ++outputIndex) {
                valid &= getOutputs().get(outputIndex).checkSpidValidity(errors, warnings, position + "/outputs[" + outputIndex + "]");
            }
        }

        if(getInputs() != null && !getInputs().isEmpty()) {
            for (int inputIndex = 0; inputIndex < getInputs().size(); ++inputIndex) {
                valid &= getInputs().get(inputIndex).checkSpidValidity(errors, warnings, position + "/inputs[" + inputIndex + "]");
            }
        }

        if(getActions() != null && !getActions().isEmpty()) {
            for (int i = 0; i < getActions().size(); ++i) {
                valid &= getActions().get(i).checkSpidValidity(errors, warnings, position + "/actions[" + i + "]");
            }
        }

		return valid;
	}

    @Override
    public String getSpidDescription() {
        return toString();
    }

    public boolean isDrawDivider() {
        return drawDivider;
    }

    public void setDrawDivider(final boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    /**
     * An item is clickable when it has a link or a next response, whether or not either one is
     * valid.
     */
    public boolean isClickable() {
        return getLink() != null || getNextContent() != null;
    }

    /**
     * Same result as hasInputs.
     */
    public boolean hasInput() {
        return getInputs() != null && !getInputs().isEmpty();
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(final Template template) {
        this.template = template;
    }

    public boolean isHasBeenClicked() {
        return hasBeenClicked;
    }

    public void setHasBeenClicked(final boolean hasBeenClicked) {
        this.hasBeenClicked = hasBeenClicked;
    }

    public void addItemRequiringClick(final EIGenericFormItem item) {
        if(itemsRequiringClick == null) {
            itemsRequiringClick = new ArrayList<>();
        }
        itemsRequiringClick.add(item);
    }

    /**
     * Returns null until addItemRequiringClick has been called once.
     */
    public List<EIGenericFormItem> getItemsRequiringClick() {
        return itemsRequiringClick;
    }
}
