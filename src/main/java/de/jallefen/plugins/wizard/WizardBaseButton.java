package de.jallefen.plugins.wizard;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One entry of a wizard page's "buttons", bound by Jackson: its "type" names the wizard button
 * the page offers ("back", "next", "cancel" or "finish"). An entry that has a "target" is read as
 * a {@link WizardTargetButton}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION, defaultImpl = WizardBaseButton.class)
@JsonSubTypes({ @JsonSubTypes.Type(WizardBaseButton.class), @JsonSubTypes.Type(WizardTargetButton.class) })
public class WizardBaseButton {

    // Bound from the JSON "type". FWizardView compares it case-sensitively with "back", "next",
    // "cancel" and "finish".
    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(final String pType) {
        mType = pType;
    }
}
